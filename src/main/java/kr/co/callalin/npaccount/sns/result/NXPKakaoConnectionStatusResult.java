package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the Kakao login is linked to the signed-in account; not connected is a success with isConnected false.
 */
public class NXPKakaoConnectionStatusResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionStatusResult() {
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionStatusResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public boolean isConnected;
    }
}
