package io.lorralor.android.apptest.utility

import android.content.Context
import com.google.gson.Gson
import io.lorralor.android.apptest.MTKApplicationTracker

/**
 * Keeps the tracker's session log ({log:[start,end], isNew, sid}) in the app-test preferences.
 */
object SharedPreferenceManager {
    private const val PREFERENCE_NAME = "MTK_APP_TEST_PREFERENCE"
    private const val KEY_SESSION_LOG = "MTK_APP_TEST_SESSION_LOG"

    /** A null log removes the stored one. Without a tracked application nothing is stored. */
    fun putSessionLog(sessionLog: Map<String, Any?>?) {
        val preferences = MTKApplicationTracker.app
            ?.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE) ?: return
        if (sessionLog == null) {
            preferences.edit().remove(KEY_SESSION_LOG).apply()
        } else {
            preferences.edit().putString(KEY_SESSION_LOG, Gson().toJson(sessionLog)).apply()
        }
    }

}
