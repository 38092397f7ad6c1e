package com.callalin.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages and the host app's own package.
 */
public final class NXPackageUtil {
    private static final String TOY_CONTROLLER_PACKAGE_NAME = "com.callalin.platform.mobile.toycontroller";

    private NXPackageUtil() {
    }

    /**
     * True when the SDK's developer controller app is installed on the device.
     */
    public static boolean isToyControllerAppInstalled(PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(TOY_CONTROLLER_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package is installed and enabled.
     */
    public static boolean isAppEnabled(PackageManager packageManager, String packageName) {
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * The host app's version code; 0 when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
