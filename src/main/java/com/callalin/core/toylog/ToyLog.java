package com.callalin.core.toylog;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core_ktx.core.log.model.DefaultCategory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK log for the legacy Java code: each call goes straight to the Kotlin ToyLog with no
 * category. Every method makes exactly one call into it, which keeps the call site the Kotlin log
 * reports pointing at the caller of this class.
 */
public final class ToyLog {
    private static final com.callalin.core_ktx.core.log.ToyLog LOG = com.callalin.core_ktx.core.log.ToyLog.INSTANCE;

    private ToyLog() {
    }

    public static void d(String message) {
        LOG.d(DefaultCategory.NONE, String.valueOf(message), Collections.emptyMap());
    }

    public static void dd(String message) {
        LOG.dd(String.valueOf(message));
    }

    public static void i(String message) {
        LOG.i(DefaultCategory.NONE, String.valueOf(message), Collections.emptyMap());
    }

    /**
     * @param features key, value, key, value, ... sent with the log; a key without a value gets
     *                 "null value"
     */
    public static void e(String message, Object... features) {
        LOG.e(DefaultCategory.NONE, String.valueOf(message), toFeatureMap(features));
    }

    public static void it(NXToyIntegrationTestCode integrationTestCode, String message) {
        LOG.it(DefaultCategory.NONE, integrationTestCode.toNXPIntegrationTestCode(), String.valueOf(message));
    }

    private static Map<Object, Object> toFeatureMap(Object[] features) {
        if (features == null || features.length == 0) {
            return Collections.emptyMap();
        }
        Map<Object, Object> featureMap = new LinkedHashMap<>();
        for (int i = 0; i < features.length; i += 2) {
            featureMap.put(String.valueOf(features[i]), i + 1 < features.length ? features[i + 1] : "null value");
        }
        return featureMap;
    }

    public static void setSendToServer(boolean sendToServer) {
        LOG.setSendToServer(sendToServer);
    }
}
