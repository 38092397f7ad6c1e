package com.callalin.platform.stat.analytics.core;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;

import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;

/**
 * Builds the results handed to analytics listeners.
 */
public class NPACallbackManager {

    private static final NPACallbackManager INSTANCE = new NPACallbackManager();

    public static NPACallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * A success carries error code 0; a failure carries the given code and its name as text.
     */
    public NPAnalyticsResult createAnalyticsResult(boolean isSuccess, NXToyErrorCode errorCode) {
        NPAnalyticsResult analyticsResult = isSuccess
                ? new NPAnalyticsResult(0, "", "")
                : new NPAnalyticsResult(errorCode.getCode(), errorCode.name(), "");
        analyticsResult.result.success = isSuccess;
        return analyticsResult;
    }
}
