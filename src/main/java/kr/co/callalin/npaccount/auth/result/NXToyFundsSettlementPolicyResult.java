package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The purchase-limit (funds settlement) policy of /sdk/getFundsSettlementPolicy.nx and
 * /sdk/putFundsSettlementPolicy.nx (isSubscription after a birth was sent: 1 adult, 0 or 2 minor), and the item
 * the flow was shown for.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public NXPPolicy policy;
        public int isSubscription;
        public String itemName;
        public String itemPrice;
        public String productId;
    }
}
