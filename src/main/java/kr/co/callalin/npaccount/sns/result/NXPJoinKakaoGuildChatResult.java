package kr.co.callalin.npaccount.sns.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of a guild chat request; the server sends no result data the SDK reads.
 */
public class NXPJoinKakaoGuildChatResult extends NXToyResult {
    public NXPJoinKakaoGuildChatResult() {
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public NXPJoinKakaoGuildChatResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
