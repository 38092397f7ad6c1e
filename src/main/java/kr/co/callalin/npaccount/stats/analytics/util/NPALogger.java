package kr.co.callalin.npaccount.stats.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logcat output of the analytics module. Debuggable apps see every level, others only warnings and
 * errors.
 */
public class NPALogger {

    private static final String TAG = "NPAnalytics";
    private static int logcatLevel = Log.WARN;

    public static void initLogcatLevel(Context context) {
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        logcatLevel = debuggable ? Log.DEBUG : Log.WARN;
    }

    public static void d(String message) {
        if (logcatLevel <= Log.DEBUG) Log.d(TAG, message);
    }

    public static void i(String message) {
        if (logcatLevel <= Log.INFO) Log.i(TAG, message);
    }

    public static void w(String message) {
        if (logcatLevel <= Log.WARN) Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
