package com.callalin.pub.bar;

import android.util.Log;

/**
 * The library's log. Debug lines are written only in the config's debug mode.
 */
final class Log2 {
    private static final String TAG = "NXPatcher";

    private Log2() {
    }

    static void debug(String message) {
        if (NXPatcher.getConfig().isDebugMode()) Log.d(TAG, message);
    }

    static void info(String message) {
        Log.i(TAG, message);
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void error(String message) {
        Log.e(TAG, message);
    }
}
