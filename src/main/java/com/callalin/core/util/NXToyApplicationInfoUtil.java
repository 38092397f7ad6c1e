package com.callalin.core.util;

import android.content.Context;
import android.os.Bundle;

/**
 * SDK settings the host app gives in its manifest meta-data.
 */
public final class NXToyApplicationInfoUtil {
    private static final String IN_APP_CHANGE_ACCOUNT_COUNT = "inAppChangeAccountCount";

    private NXToyApplicationInfoUtil() {
    }

    /**
     * How many signed-in accounts the in-app account switch may keep; 0 (none) when not set.
     */
    public static int getInAppChangeAccountCount(Context context) {
        Bundle metaData = NXApplicationUtil.getAppMetaData(context);
        return metaData == null ? 0 : metaData.getInt(IN_APP_CHANGE_ACCOUNT_COUNT, 0);
    }
}
