package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * The purchase-limit (funds settlement) policy for the device's network country: without a birth it is read
 * (/sdk/getFundsSettlementPolicy.nx); with the user's birth year and month ("yyyyM") it is set
 * (/sdk/putFundsSettlementPolicy.nx).
 */
public class NXToyFundsSettlementPolicyRequest extends NXToyBoltRequest {
    public NXToyFundsSettlementPolicyRequest(int mcc, int mnc, String birth) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.PRIVATE, NXToyCryptoType.PRIVATE);

        addPathToHttpURL(birth == null ? "/sdk/getFundsSettlementPolicy.nx" : "/sdk/putFundsSettlementPolicy.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("mcc", mcc);
        body.put("mnc", mnc);
        if (birth != null) {
            body.put("birth", birth);
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyFundsSettlementPolicyResult.class);
    }
}
