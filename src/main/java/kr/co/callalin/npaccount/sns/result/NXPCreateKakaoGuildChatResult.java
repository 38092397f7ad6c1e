package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of a guild chat request; the server sends no result data the SDK reads.
 */
public class NXPCreateKakaoGuildChatResult extends NXToyResult {
    public NXPCreateKakaoGuildChatResult() {
    }

    public NXPCreateKakaoGuildChatResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPCreateKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
