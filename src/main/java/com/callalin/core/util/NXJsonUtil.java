package com.callalin.core.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;

import java.lang.reflect.Type;

/**
 * JSON helpers for the legacy Java code, on the Gson setup of the Kotlin NXPJsonUtil (nulls
 * written, sessions read in both shapes).
 */
public final class NXJsonUtil {
    private static final NXPJsonUtil UTIL = NXPJsonUtil.INSTANCE;

    private NXJsonUtil() {
    }

    public static String toJsonString(Object object) {
        return UTIL.toJsonString(object);
    }

    /**
     * Nulls are left out.
     */
    public static String toDefaultJsonString(Object object) {
        return UTIL.toDefaultJsonString(object);
    }

    public static String toPrettyPrintingJsonString(Object object) {
        return UTIL.toPrettyPrintingJsonString(object);
    }

    /**
     * A JSON object text comes back indented; any other text comes back as it is.
     */
    public static String toPrettyPrintingJsonString(String jsonString) {
        return UTIL.toPrettyPrintingJsonString(jsonString);
    }

    /**
     * Parse errors reach the caller.
     */
    public static <T> T fromObject(String json, Class<T> classOfT) {
        return UTIL.fromObject(json, classOfT);
    }

    public static <T> T fromObject(String json, Type typeOfT) {
        return UTIL.fromObject(json, typeOfT);
    }

    /**
     * The text as a JSON object; null when it is not one.
     */
    public static JsonObject fromJsonString(String jsonString) {
        return UTIL.fromJsonString(jsonString);
    }

    /**
     * "" when the key is missing or not a string.
     */
    public static String getStringFromJsonObject(JsonObject jsonObject, String key) {
        if (jsonObject == null) {
            return "";
        }
        return UTIL.getStringFromJsonObject(jsonObject, key);
    }

    /**
     * -1 when the key is missing or not an integer.
     */
    public static int getIntFromJsonObject(JsonObject jsonObject, String key) {
        if (jsonObject == null) {
            return -1;
        }
        return UTIL.getIntFromJsonObject(jsonObject, key);
    }

    /**
     * The value under key read as typeOfT; null when the key is missing or does not fit.
     */
    public static Object getObjectFromJsonObject(JsonObject jsonObject, String key, Type typeOfT) {
        if (jsonObject == null) {
            return null;
        }
        JsonElement element = jsonObject.get(key);
        if (element == null) {
            return null;
        }
        try {
            return UTIL.fromObject(element, typeOfT);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Moves the value under from to the key to; nothing happens when from is missing.
     */
    public static void changeFieldName(JsonObject jsonObject, String from, String to) {
        if (jsonObject == null || !jsonObject.has(from)) {
            return;
        }
        JsonElement value = jsonObject.remove(from);
        jsonObject.add(to, value);
    }
}
