package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether a community has a batch notice to show.
 */
public class NXToyBatchNoticeResult extends NXToyResult {
    public boolean isExist;

    public NXToyBatchNoticeResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
