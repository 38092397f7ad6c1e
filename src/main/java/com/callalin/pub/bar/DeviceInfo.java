package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * What the patch requests tell of the device and the app, and the patch version each group has on the device.
 */
final class DeviceInfo {
    private static final String SDK_VERSION = "1.0";
    static final String PREFERENCES = "pub.bar.versions";

    private DeviceInfo() {
    }

    /**
     * The app's version code; 0 when the package can't be read.
     */
    static int getBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) return 0;
        return Build.VERSION.SDK_INT >= 28 ? (int) info.getLongVersionCode() : info.versionCode;
    }

    static String getBuildVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The patch version of the group's files on the device; 0 before its first patch.
     */
    static int getPatchVersion(Context context, String group) {
        return preferences(context).getInt(group, 0);
    }

    static void setPatchVersion(Context context, String group, int version) {
        preferences(context).edit().putInt(group, version).apply();
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * No advertising id provider is on this library's class path, so none is sent.
     */
    static String getAdvertisingId(Context context) {
        return "";
    }

    /**
     * The store that installed the app; empty when it is unknown.
     */
    static String getMarketCode(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
