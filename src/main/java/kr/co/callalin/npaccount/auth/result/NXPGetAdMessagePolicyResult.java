package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The ad text message policy: its name and whether it is on.
 */
public class NXPGetAdMessagePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPGetAdMessagePolicyResult() {
        super();
    }

    public NXPGetAdMessagePolicyResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPGetAdMessagePolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public String name;
        public boolean enable;
    }
}
