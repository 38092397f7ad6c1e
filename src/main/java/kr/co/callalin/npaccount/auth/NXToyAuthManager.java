package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Sign-in state of the SDK user: sign-out, security lookups and the terms check after enterToy.
 */
public class NXToyAuthManager {
    private NXToyAuthManager() {
    }

    public static NXToyAuthManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Whether the login type signs in silently through the platform's game service, so its
     * connection has to be restored at start.
     */
    public boolean isFastLogin(int loginType) {
        return loginType == NXToyLoginType.LoginTypeGameCenter.getValue();
    }

    /**
     * Signs the user out on this device: the provider of the current login type is logged out and
     * the stored user is cleared. The listener always gets SUCCESS.
     */
    public void internalSignOut(@Nullable final NPListener listener) {
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        if (provider != null && context != null) {
            provider.logout(context, (code, message, bundle) -> { });
        }
        NXToySessionManager.getInstance().onUpdateUser(null);
        if (listener != null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
        }
    }

    /**
     * Signs the user out. The activity may be null when no screen is involved.
     */
    public void requestSignOut(@Nullable Activity activity, @Nullable final NPListener listener) {
        internalSignOut(listener);
    }

    /**
     * Answers SUCCESS when the enterToy response asks for no further terms agreement. Terms still
     * to agree are reported as TOYSERVER_AUTH_NOT_VALID until the terms screens are joined.
     */
    public void agreeTermsIfHasAdditionalTerms(@NonNull Activity activity, @Nullable List<NXToyTerm> terms,
                                               boolean isPrivacyConsigned, @NonNull NPListener listener) {
        if (terms == null || terms.isEmpty()) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
            return;
        }
        listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "terms agreement required"));
    }

    /**
     * Reads the security settings of a member; the listener gets an NXToyGetUserSecurityInfoResult.
     */
    public void getUserSecurityInfo(@NonNull Context context, @NonNull String otpAuthId, long memberSN,
                                    @NonNull NPListener listener) {
        String deviceIdentifier = NXToyCommonPreferenceController.getInstance().getUUID();
        NXToyGetUserSecurityInfoRequest request = new NXToyGetUserSecurityInfoRequest(otpAuthId, deviceIdentifier, memberSN);
        NXToyRequestPostman.getInstance().postRequest(request, listener::onResult);
    }

    private static class Singleton {
        private static final NXToyAuthManager instance = new NXToyAuthManager();
    }
}
