// Stand-in for the Adjust SDK's Adjust entry point (com.adjust.sdk), only the members the SDK calls.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Writes to the log what the vendor SDK would send to its own servers.
 */
public final class Adjust {
    private static final String TAG = "Adjust stand-in";
    private static volatile AdjustConfig config;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i(TAG, "started for app token " + adjustConfig.appToken + " (" + adjustConfig.environment + ")");
    }

    public static void onResume() {
        Log.i(TAG, "resumed");
    }

    public static void onPause() {
        Log.i(TAG, "paused");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) return;
        Log.i(TAG, "event " + event.eventToken + " " + event.callbackParameters
                + (event.currency == null ? "" : " revenue " + event.revenue + " " + event.currency));
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        Log.i(TAG, "deep link " + url);
    }
}
