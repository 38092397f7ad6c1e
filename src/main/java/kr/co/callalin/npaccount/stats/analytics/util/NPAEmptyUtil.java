package kr.co.callalin.npaccount.stats.analytics.util;

import java.util.Map;

/**
 * Null and emptiness checks used across the analytics module.
 */
public class NPAEmptyUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * True only when both objects are null.
     */
    public static boolean isNull(Object first, Object second) {
        return first == null && second == null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map map) {
        return map == null || map.isEmpty();
    }
}
