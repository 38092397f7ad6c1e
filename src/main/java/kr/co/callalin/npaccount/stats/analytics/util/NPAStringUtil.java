package kr.co.callalin.npaccount.stats.analytics.util;

import java.util.Locale;

public class NPAStringUtil {

    /**
     * Formats with Locale.US so numbers never take the device's digits or separators.
     */
    public static String formatWithUSLocale(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
