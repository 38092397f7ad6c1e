package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of connecting or checking the Kakao link of the signed-in account.
 */
public class NXPKakaoConnectionResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPKakaoConnectionResult() {
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoConnectionResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public long npsn;
        public String guid;
        public String playerId;
        public String memberKey;
        public String accessToken;
    }
}
