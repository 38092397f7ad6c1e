package com.callalin.core.util;

import com.callalin.core_ktx.core.utils.NXPStringUtil;

import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

/**
 * String helpers for the legacy Java code; the work is done by the Kotlin NXPStringUtil.
 */
public final class NXStringUtil {
    private static final NXPStringUtil UTIL = NXPStringUtil.INSTANCE;

    private NXStringUtil() {
    }

    /**
     * Blank counts as null.
     */
    public static boolean isNull(String value) {
        return UTIL.isNull(value);
    }

    public static boolean isNotNull(String value) {
        return UTIL.isNotNull(value);
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return UTIL.isNullOrEmpty(value);
    }

    public static boolean isNotEmpty(CharSequence value) {
        return UTIL.isNotEmpty(value);
    }

    public static boolean isNullOrBlank(CharSequence value) {
        return UTIL.isNullOrBlank(value);
    }

    public static boolean isNotBlank(CharSequence value) {
        return UTIL.isNotBlank(value);
    }

    public static String getOrEmpty(String value) {
        return UTIL.getOrEmpty(value);
    }

    public static String getOrDefault(String value, String defaultValue) {
        return UTIL.getOrDefault(value, defaultValue);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && UTIL.isValidEmail(email);
    }

    public static String getMaskedEmail(String email) {
        return email == null ? "" : UTIL.getMaskedEmail(email);
    }

    public static Map<String, String> parseQueryString(String queryString) {
        return UTIL.parseQueryString(queryString == null ? "" : queryString);
    }

    public static String base64EncodeStr(String value, int flag) {
        return value == null ? "" : UTIL.base64EncodeStr(value, flag);
    }

    public static String base64DecodeStr(String encoded) {
        return encoded == null ? "" : UTIL.base64DecodeStr(encoded);
    }

    public static String base64DecodeStr(String encoded, int flag) {
        return encoded == null ? "" : UTIL.base64DecodeStr(encoded, flag);
    }

    /**
     * String.format with the device locale; a pattern that does not fit the arguments is
     * returned as it is.
     */
    public static String formatString(String format, Object... args) {
        if (format == null) {
            return "";
        }
        try {
            return String.format(Locale.getDefault(), format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
