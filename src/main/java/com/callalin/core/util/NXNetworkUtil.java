package com.callalin.core.util;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;

/**
 * Builds error results of the legacy request layer and gives the user-facing text of the errors
 * the SDK raises itself (network, parsing, server failure).
 */
public final class NXNetworkUtil {
    private NXNetworkUtil() {
    }

    /**
     * A result of the given class carrying the error. The class is built with its no-argument
     * constructor (or without one through Gson); a null class gives a plain NXToyResult.
     */
    @SuppressWarnings("unchecked")
    public static <T extends NXToyResult> T makeErrorResult(int errorCode, String errorText, String errorDetail, @Nullable Class<T> resultClass) {
        NXToyResult result = null;
        if (resultClass != null) {
            try {
                result = resultClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                try {
                    result = NXJsonUtil.fromObject("{}", resultClass);
                } catch (Exception parseException) {
                    ToyLog.e("Can not create " + resultClass.getName() + ": " + parseException.getMessage());
                }
            }
        }
        if (result == null) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return (T) result;
    }

    /**
     * Replaces the result's errorText with the SDK's own text for its code, when the SDK has one.
     * Texts of server answers are left as they are.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        if (result == null) {
            return;
        }
        String text = findErrorText(result.errorCode);
        if (text != null) {
            result.errorText = text;
        }
    }

    /**
     * The SDK's text for the code; a general text for codes it has none for.
     */
    public static String getErrorText(String locale, int errorCode) {
        String text = findErrorText(errorCode);
        return text != null ? text : "An error occurred. (" + errorCode + ")";
    }

    /**
     * Only English texts exist, so the locale does not change the text.
     */
    @Nullable
    private static String findErrorText(int errorCode) {
        NXToyErrorCode code = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode);
        if (code.getCode() != errorCode) {
            return null;
        }
        switch (code) {
            case INVALID_NETWORK:
            case NETWORK_TIMEOUT:
            case NETWORK_UNAVAILABLE:
            case NETWORK_CONNECTION_LOST:
                return "Please check your network connection and try again.";
            case PARSE_ERR1:
            case PARSE_ERR3:
            case PARSE_ERR5:
                return "The server response could not be read.";
            case TOYSERVER_INTERNAL_SERVER_ERROR:
                return "A server error occurred. Please try again later.";
            case INVALID_ARGS:
            case UNKNOWN_ERROR:
                return "An unknown error occurred.";
            default:
                return null;
        }
    }
}
