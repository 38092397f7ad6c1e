package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;

/**
 * Kakao profile of the linked player.
 */
public class NXPKakaoUserInfoResult extends NXToyResult {
    public NXPKakaoUserInfo result = new NXPKakaoUserInfo();

    public NXPKakaoUserInfoResult() {
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPKakaoUserInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
