package kr.co.callalin.npaccount.stats.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Outcome of an analytics call: result.success, plus the error code and text when it failed.
 */
public class NPAnalyticsResult extends NXToyResult {

    public ResultSet result = new ResultSet();

    public NPAnalyticsResult() {
    }

    public NPAnalyticsResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public boolean success;
    }
}
