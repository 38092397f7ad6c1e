package kr.co.callalin.npaccount.eve;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The event pages' device settings: for each placement, the day (UTC, yyyyMMdd) the user asked not
 * to see it again.
 */
public class NXPEvePrefCtl {
    private static final String PREF_NAME = "NXPEvePref";
    private static final String KEY_TODAY_DISABLED_PREFIX = "todayDisabledDate_";

    private static NXPEvePrefCtl instance;
    private final Context applicationContext;
    private final SharedPreferences preferences;

    private NXPEvePrefCtl(Context applicationContext) {
        this.applicationContext = applicationContext;
        preferences = applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance an application: a new application (context) gets its own.
     */
    public static synchronized NXPEvePrefCtl getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.applicationContext != applicationContext) {
            instance = new NXPEvePrefCtl(applicationContext);
        }
        return instance;
    }

    public String getEveTodayDisabledDate(String placementID) {
        return preferences.getString(KEY_TODAY_DISABLED_PREFIX + placementID, null);
    }

    public void setEveTodayDisabledDate(String placementID, String date) {
        preferences.edit().putString(KEY_TODAY_DISABLED_PREFIX + placementID, date).apply();
    }
}
