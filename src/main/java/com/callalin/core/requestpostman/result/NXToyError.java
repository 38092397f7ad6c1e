package com.callalin.core.requestpostman.result;

/**
 * An error as code, user text and developer detail, for calls that answer success or an error.
 */
public class NXToyError {
    public final int errorCode;
    public final String errorText;
    public final String errorDetail;

    public NXToyError(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }
}
