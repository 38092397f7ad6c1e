// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics), only the members the SDK calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Writes to the log what the vendor SDK would send to its own servers.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "Firebase Analytics stand-in";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }
}
