package kr.co.callalin.npaccount.stats.analytics.feature.systemsnapshot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.feature.inputevent.NPADisplayEventInfo;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/**
 * App and device details for the log header, and the system snapshot.
 */
public class NPASystemInfo {

    private static final NPASystemInfo INSTANCE = new NPASystemInfo();

    private String appLocale;
    private String appId;
    private String versionName;
    private long versionCode;
    private boolean systemSnapshotOn = true;

    public static NPASystemInfo getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        appId = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(appId, 0);
            versionName = info.versionName;
            versionCode = info.getLongVersionCode();
        } catch (Exception e) {
            NPALogger.e("NPASystemInfo.initialize() Exception : " + e.getMessage());
        }
    }

    public Map<String, Object> getHeaderInfo() {
        Map<String, Object> info = new HashMap<>();
        if (appId != null) info.put("appid", appId);
        if (versionName != null) info.put("appversion", versionName);
        info.put("appversioncode", versionCode);
        info.put("osname", "Android " + Build.VERSION.RELEASE);
        info.put("ostype", "A");
        info.put("devicename", Build.MODEL);
        if (appLocale != null) info.put("applocale", appLocale);
        return info;
    }

    public Map<String, Object> getSnapshot() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, Object> snapshot = new HashMap<>();
        snapshot.put("memory_total", runtime.totalMemory());
        snapshot.put("memory_free", runtime.freeMemory());
        snapshot.put("orientation", NPADisplayEventInfo.getInstance().getOrientation());
        snapshot.put("screen", NPADisplayEventInfo.getInstance().getCurrentScreen());
        return snapshot;
    }

    public String getAppLocale() { return appLocale; }
    public void setAppLocale(String appLocale) { this.appLocale = appLocale; }
    public boolean isSystemSnapshotOn() { return systemSnapshotOn; }
    public void setSystemSnapshotOn(boolean systemSnapshotOn) { this.systemSnapshotOn = systemSnapshotOn; }
}
