package com.callalin.core.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast from any thread; it is posted to the main thread when needed.
 */
public final class NXToastUtil {
    private NXToastUtil() {
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String message, final int duration) {
        if (context == null || NXStringUtil.isNullOrEmpty(message)) {
            return;
        }
        NXActivityUtil.runOnUiThread(() -> Toast.makeText(context, message, duration).show());
    }
}
