package com.callalin.core.requestpostman.constants;

import com.android.volley.Request;

/**
 * HTTP method of a legacy request; the value is Volley's method code.
 */
public enum NXToyRequestMethod {
    GET(Request.Method.GET),
    POST(Request.Method.POST);

    private final int value;

    NXToyRequestMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
