package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getPhoneNumberPolicy.nx, /sdk/putPhoneNumberPolicy.nx and /sdk/deletePhoneNumberPolicy.nx: whether the
 * phone number (SMS) receives ads (isSubscription 1 yes, 2 no, 0 never set) and the policy.
 */
public class NXToyPhoneNumberPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public int isSubscription;
        public NXPPolicy policy = new NXPPolicy();
    }
}
