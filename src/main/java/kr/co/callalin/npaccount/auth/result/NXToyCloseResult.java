package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result handed to NPCloseListener when a screen closes: screenName tells which one.
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName;

    public NXToyCloseResult() {
        super();
    }

    public NXToyCloseResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
