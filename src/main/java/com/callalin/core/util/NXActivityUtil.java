package com.callalin.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.callalin.core_ktx.core.utils.NXPActivityUtil;

/**
 * Activity and main-thread helpers for the legacy Java code; the main-thread part is the Kotlin
 * NXPActivityUtil.
 */
public final class NXActivityUtil {
    private NXActivityUtil() {
    }

    /**
     * True when there is no activity or it is finishing or destroyed, so no UI may be shown on it.
     */
    public static boolean isNotRunningActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static Handler getMainHandler() {
        return NXPActivityUtil.INSTANCE.getMainHandler();
    }

    /**
     * Runs the action now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable action) {
        NXPActivityUtil.INSTANCE.runOnUiThread(action);
    }

    /**
     * The class name of the app's launcher activity; "" when the app has none.
     */
    public static String getLauncherActivityName(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return "";
        }
        ComponentName component = launchIntent.getComponent();
        return component == null ? "" : component.getClassName();
    }
}
