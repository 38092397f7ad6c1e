package com.callalin.core.util;

import com.callalin.core_ktx.core.utils.NXPDateUtil;

import java.util.Date;

/**
 * Date helpers for the legacy Java code; the work is done by the Kotlin NXPDateUtil.
 */
public final class NXDateUtil {
    private static final NXPDateUtil UTIL = NXPDateUtil.INSTANCE;

    private NXDateUtil() {
    }

    /**
     * The date text moved by hour hours in the same format; with no date, the current UTC time.
     */
    public static String changeHour(String date, String formatString, int hour) {
        return UTIL.changeHour(date, formatString, hour);
    }

    public static String getCurrentTimeFormat(String format) {
        return UTIL.getCurrentTimeFormat(format);
    }

    public static String getCurrentTimeWithTimeZoneFormat(String format, String timeZone) {
        return UTIL.getCurrentTimeWithTimeZoneFormat(format, timeZone);
    }

    public static String getCurrentTimeZoneOffset() {
        return UTIL.getCurrentTimeZoneOffset();
    }

    public static String formattedMillisTime(long time, String toFormatString, String timeZone) {
        return UTIL.formattedMillisTime(time, toFormatString, timeZone);
    }

    public static String formattedDate(Date date, String toFormatString) {
        return UTIL.formattedDate(date, toFormatString);
    }
}
