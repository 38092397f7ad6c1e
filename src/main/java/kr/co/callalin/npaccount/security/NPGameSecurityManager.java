package kr.co.callalin.npaccount.security;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

/**
 * Picks the game security module the game bundles (Ngsm) and starts it during enterToy. Without a
 * module every call does nothing.
 */
public class NPGameSecurityManager {
    @Nullable
    private final NPNexonGameSecurity security;

    private NPGameSecurityManager() {
        NPNexonGameSecurity found = null;
        try {
            // NXPNgsm's constructor throws when the Ngsm library is not bundled.
            found = new NXPNgsm();
        } catch (Throwable e) {
            ToyLog.d("game security module is not bundled: " + e);
        }
        security = found;
    }

    public static NPGameSecurityManager getInstance() {
        return Singleton.instance;
    }

    /**
     * The bundled module, or null.
     */
    @Nullable
    public NPNexonGameSecurity getSecurity() {
        return security;
    }

    /**
     * Initializes the module and runs completion when it answers, whatever the outcome. Without a
     * module completion runs at once.
     */
    public void initialize(@NonNull Activity activity, int serviceId, @NonNull Runnable completion) {
        if (security == null) {
            completion.run();
            return;
        }
        security.initialize(activity, serviceId, (isSuccess, response, message) -> completion.run());
    }

    private static class Singleton {
        private static final NPGameSecurityManager instance = new NPGameSecurityManager();
    }
}
