package kr.co.callalin.npaccount.security;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.ui.R;

import callback.PolicyValidationCallback;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;

/**
 * Picks the game security module the game bundles (Ngsm, else NGS-X) and starts it during enterToy. Without a
 * module every call does nothing, and a token request answers that the feature is not supported.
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
            ToyLog.d("Ngsm is not bundled: " + e);
        }
        if (found == null) {
            try {
                // Initializing NgsX loads its native library, which fails when NGS-X is not bundled.
                Class.forName("com.callalin.ngsx.NgsX", true, getClass().getClassLoader());
                found = new NPNgsx();
            } catch (Throwable e) {
                ToyLog.d("NGS-X is not bundled: " + e);
            }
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

    public void run(@NonNull String contentId, @NonNull String nickName, @NonNull PolicyValidationCallback callback) {
        if (security == null) {
            callback.invoke(false, "", "no game security module");
            return;
        }
        security.run(contentId, nickName, callback);
    }

    public void onPause() {
        if (security != null) security.onPause();
    }

    public void onResume() {
        if (security != null) security.onResume();
    }

    public void setNgsDetect(@NonNull NPNgsListener listener) {
        if (security != null) security.setNgsDetect(listener);
    }

    public void getNgsToken(@NonNull Context context, @NonNull NXPGetNgsmTokenListener listener) {
        if (security == null) {
            NXPGetNgsmTokenResult result = new NXPGetNgsmTokenResult();
            result.errorCode = NXToyErrorCode.NGSM_FEATURE_NOT_SUPPORTED.getCode();
            result.errorDetail = NXToyLocaleManager.getInstance(context).getString(R.string.ngsm_feature_not_supported);
            listener.onResult(result);
            return;
        }
        security.getNgsToken(context, listener);
    }

    private static class Singleton {
        private static final NPGameSecurityManager instance = new NPGameSecurityManager();
    }
}
