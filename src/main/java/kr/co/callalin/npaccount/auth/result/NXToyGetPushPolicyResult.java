package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NPPushPolicies;

/**
 * The user's push policies (ad, night and the game's own), as NXPPolicyManager.getPushPolicy answers them.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetPushPolicyResult() {
        super();
    }

    public NXToyGetPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public NPPushPolicies policies;
    }
}
