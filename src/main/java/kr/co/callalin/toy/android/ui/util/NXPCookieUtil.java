package kr.co.callalin.toy.android.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

/**
 * Cookies of the SDK's web views.
 */
public class NXPCookieUtil {
    private NXPCookieUtil() {
    }

    /**
     * Removes the web views' session cookies, then runs the action on the main thread.
     */
    public static void removeSessionCookies(@NonNull Runnable action) {
        Handler main = new Handler(Looper.getMainLooper());
        CookieManager.getInstance().removeSessionCookies(removed -> main.post(action));
    }
}
