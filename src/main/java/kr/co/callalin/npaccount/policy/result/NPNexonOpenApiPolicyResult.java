package kr.co.callalin.npaccount.policy.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The open-API policy of the signed-in user: result.state is true while the user consents.
 */
public class NPNexonOpenApiPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet(false);

    public NPNexonOpenApiPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public boolean state;

        public ResultSet(boolean state) {
            this.state = state;
        }
    }
}
