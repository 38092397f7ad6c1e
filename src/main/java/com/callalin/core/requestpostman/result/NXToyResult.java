package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Result of a legacy request or SDK call. errorCode is 0 (NXToyErrorCode.SUCCESS) on success;
 * errorText is meant for the user, errorDetail for the developer. requestTag tells which call the
 * result answers (NXToyRequestTag). Server answers are parsed into subclasses with Gson, so the
 * field names are the JSON keys.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    public int requestTag;

    public NXToyResult() {
        this(0, "", "");
    }

    public NXToyResult(int errorCode, String errorText) {
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this(errorCode, errorText, errorDetail, 0);
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
