package kr.co.callalin.npaccount.stats.analytics.feature.logfilter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;

public enum NPALogFilterManager {

    INSTANCE;

    private final Map<String, NPALogFieldFilterType> filterKeys = new ConcurrentHashMap<>();

    public boolean addFilterKey(String key, NPALogFieldFilterType type) {
        if (NPAEmptyUtil.isNullOrEmpty(key) || type == null) {
            return false;
        }
        filterKeys.put(key, type);
        return true;
    }

    /**
     * A copy of the header with each filtered field excluded, hashed or masked.
     */
    public Map<String, Object> filter(Map<String, Object> header) {
        Map<String, Object> filtered = new HashMap<>(header);
        for (Map.Entry<String, NPALogFieldFilterType> entry : filterKeys.entrySet()) {
            Object value = filtered.get(entry.getKey());
            if (value == null) {
                continue;
            }
            switch (entry.getValue()) {
                case NPALogFieldFilterTypeExclude:
                    filtered.remove(entry.getKey());
                    break;
                case NPALogFieldFilterTypeHashing:
                    filtered.put(entry.getKey(), sha256(value.toString()));
                    break;
                case NPALogFieldFilterTypeMasking:
                    filtered.put(entry.getKey(), value.toString().replaceAll(".", "*"));
                    break;
            }
        }
        return filtered;
    }

    private static String sha256(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
