package kr.co.callalin.npaccount.web.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of an in-app web event: result.url is the page it happened on.
 */
public class NXPToyWebResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPToyWebResult() {
        super();
    }

    public NXPToyWebResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        super(errorCode, errorText, errorDetail, requestTag);
    }

    public static class ResultSet {
        public String url;
    }
}
