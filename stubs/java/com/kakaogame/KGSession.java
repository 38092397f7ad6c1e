// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import android.app.Activity;

/** The Kakao session of the app. */
public class KGSession {
    private static String accessToken;

    public static void start(Activity activity, KGResultCallback<Void> callback) {
        callback.onResult(KGResult.success(null));
    }

    public static synchronized boolean isLoggedIn() {
        return KGLocalPlayer.getCurrentPlayer() != null;
    }

    public static synchronized String getAccessToken() {
        return accessToken;
    }

    static synchronized void setAccessToken(String token) {
        accessToken = token;
    }
}
