package com.callalin.core.util;

import com.callalin.core_ktx.core.utils.NXPCollectionsUtil;

import java.util.Collection;

/**
 * Collection helpers for the legacy Java code; the work is done by the Kotlin NXPCollectionsUtil.
 */
public final class NXCollectionsUtil {
    private NXCollectionsUtil() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return NXPCollectionsUtil.INSTANCE.isNullOrEmpty(collection);
    }
}
