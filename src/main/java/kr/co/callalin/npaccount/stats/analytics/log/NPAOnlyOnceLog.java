package kr.co.callalin.npaccount.stats.analytics.log;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.npaccount.stats.analytics.core.NPAContextManager;

/**
 * A log recorded only the first time for its type on this install; the types already recorded are
 * kept in shared preferences.
 */
public class NPAOnlyOnceLog extends NPALog {

    private static final String PREF_NAME = "npa_only_once_log";
    private static final String KEY_TYPES = "types";

    public NPAOnlyOnceLog(String type, int summaryType, Map body) {
        super(true, type, summaryType, body);
    }

    /**
     * Records the type and returns true if it was not recorded before.
     */
    public synchronized boolean checkAndSetOnlyOnceType(String type) {
        SharedPreferences prefs = NPAContextManager.getInstance().getContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Set<String> types = new HashSet<>(prefs.getStringSet(KEY_TYPES, new HashSet<String>()));
        if (!types.add(type)) {
            return false;
        }
        prefs.edit().putStringSet(KEY_TYPES, types).apply();
        return true;
    }
}
