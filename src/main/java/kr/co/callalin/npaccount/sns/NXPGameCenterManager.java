package kr.co.callalin.npaccount.sns;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Connection to the platform game service (achievements, leaderboards).
 */
public class NXPGameCenterManager {
    private NXPGameCenterManager() {
    }

    public static NXPGameCenterManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Signs in to the game service. UNSUPPORTED when its provider is not available.
     */
    public void connect(@NonNull Activity activity, @NonNull final NPListener listener) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGameCenter.getValue());
        if (provider == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "game center is not supported"));
            return;
        }
        provider.login(activity, (code, message, bundle) -> listener.onResult(new NXToyResult(code, message)));
    }

    private static class Singleton {
        private static final NXPGameCenterManager instance = new NXPGameCenterManager();
    }
}
