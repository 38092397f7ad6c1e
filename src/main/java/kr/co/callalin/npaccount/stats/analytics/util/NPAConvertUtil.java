package kr.co.callalin.npaccount.stats.analytics.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class NPAConvertUtil {

    /**
     * Parses a JSON object into a map. Null input or invalid JSON gives null.
     */
    public static Map<String, Object> fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            NPALogger.e("fromJson() Exception : " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
