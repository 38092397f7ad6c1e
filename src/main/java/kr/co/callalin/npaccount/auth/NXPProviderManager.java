package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.provider.line.NUILineLogin;
import com.callalin.platform.ui.auth.provider.naver.NUINaver;
import com.callalin.platform.ui.auth.provider.nexonplay.NUINexonPlay;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.NXPOAuthProvider;
import kr.co.callalin.android.sns.apple.NXPAppleWebOAuth;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.beanfun.NUIBeanfun;
import kr.co.callalin.android.sns.facebook.NXPFacebookOAuth;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NXPGoogleOAuth;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.android.sns.nxarena.NUIArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxcom.ui.NXPNXComSignInDialog;
import kr.co.callalin.npaccount.NPAccount;

/**
 * Holds the sign-in providers. A provider whose SDK is not bundled with the game is not
 * available, and its getter returns null.
 */
public class NXPProviderManager {
    private static final String KAKAO_SDK_CLASS_NAME = "com.kakaogame.KGSession";

    private NXPKakao kakao;
    private NXPAppleWebOAuth appleWebOAuth;
    private NPGoogleGame googleGame;
    private NUINaver naver;
    private final Map<Integer, NPAuthPlugin> appProviders = new HashMap<>();
    /** The activity the Play Games provider was made on; it is made again for a later game activity. */
    private WeakReference<Activity> googleGameActivity = new WeakReference<>(null);

    private NXPProviderManager() {
    }

    public static NXPProviderManager getInstance() {
        return Singleton.instance;
    }

    /**
     * The Kakao provider, or null when the Kakao SDK is missing or the SDK has no application
     * context yet.
     */
    @Nullable
    public synchronized NXPKakao getKakaoProvider() {
        if (kakao == null && isClassPresent(KAKAO_SDK_CLASS_NAME)) {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            if (context != null) {
                kakao = new NXPKakao(context);
            }
        }
        return kakao;
    }

    /**
     * The provider of the given login type, or null when no provider of that type is available.
     */
    @Nullable
    public NPAuthPlugin getProvider(int loginType) {
        if (loginType == NXToyLoginType.LoginTypeKakao.getValue()) {
            return getKakaoProvider();
        }
        if (loginType == NXToyLoginType.LoginTypeEmail.getValue()) {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            return context == null ? null : new NPEmail(context);
        }
        if (loginType == NXToyLoginType.LoginTypeGameCenter.getValue()) {
            return getGoogleGameProvider();
        }
        if (loginType == NXToyLoginType.LoginTypeNaver.getValue()) {
            return getNaverProvider();
        }
        return getAppProvider(loginType);
    }

    /**
     * The providers that need no SDK of their own (the app-to-app login, Beanfun, LINE's web login, the Arena account's form, the Nexon.com ID's unregister page),
     * made on the SDK's application
     * context.
     */
    @Nullable
    private synchronized NPAuthPlugin getAppProvider(int loginType) {
        NPAuthPlugin provider = appProviders.get(loginType);
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        if (provider == null && context != null) {
            if (loginType == NXToyLoginType.LoginTypeNexonPlay.getValue()) {
                provider = new NUINexonPlay(context);
            } else if (loginType == NXToyLoginType.LoginTypeBeanfun.getValue()) {
                provider = new NUIBeanfun(context);
            } else if (loginType == NXToyLoginType.LoginTypeLine.getValue()) {
                provider = new NUILineLogin(context);
            } else if (loginType == NXToyLoginType.LoginTypeNXArena.getValue()) {
                provider = new NUIArena(context);
            } else if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
                provider = new NPNexonCom(context);
            }
            if (provider != null) {
                appProviders.put(loginType, provider);
            }
        }
        return provider;
    }

    /**
     * The Naver provider, or null while the game's Naver client settings are missing or the SDK has no
     * application context.
     */
    @Nullable
    public synchronized NUINaver getNaverProvider() {
        if (naver == null) {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            try {
                naver = context == null ? null : new NUINaver(context);
            } catch (Exception e) {
                // the game has no Naver client settings
                naver = null;
            }
        }
        return naver;
    }

    /**
     * The Play Games provider on the game's activity (NPAccount's), or null before NPAccount has one.
     */
    @Nullable
    public synchronized NPGoogleGame getGoogleGameProvider() {
        NPAccount account = NPAccount.getInstance();
        Activity activity = account == null ? null : account.getActivity();
        if (activity == null) {
            return googleGame;
        }
        if (googleGame == null || googleGameActivity.get() != activity) {
            googleGame = new NPGoogleGame(activity);
            googleGameActivity = new WeakReference<>(activity);
        }
        return googleGame;
    }

    /**
     * The web sign-in of Apple, or null while the SDK has no application context.
     */
    @Nullable
    public synchronized NXPAppleWebOAuth getAppleWebOAuthProvider() {
        if (appleWebOAuth == null) {
            Context context = NXPApplicationManager.getInstance().getApplicationContext();
            if (context != null) {
                appleWebOAuth = new NXPAppleWebOAuth(context);
            }
        }
        return appleWebOAuth;
    }

    /**
     * The sign-in of a provider that answers with the user's id and token at the provider (Google, Facebook,
     * Apple, the Nexon.com ID/password dialog, and the providers that sign in so as well as logging in), or null
     * when the login type has none.
     */
    @Nullable
    public NXPSignIn getSignInProvider(int loginType) {
        if (loginType == NXToyLoginType.LoginTypeGoogle.getValue()) {
            return oauthSignIn(new NXPGoogleOAuth(loginType));
        }
        if (loginType == NXToyLoginType.LoginTypeFaceBook.getValue()) {
            return oauthSignIn(new NXPFacebookOAuth(loginType));
        }
        if (loginType == NXToyLoginType.LoginTypeApple.getValue()) {
            NXPAppleWebOAuth apple = getAppleWebOAuthProvider();
            return apple == null ? null : (activity, listener) -> appleSignIn(apple, activity, listener);
        }
        if (loginType == NXToyLoginType.LoginTypeNXCom.getValue()) {
            return NXPProviderManager::nexonComSignIn;
        }
        NPAuthPlugin provider = getProvider(loginType);
        return provider instanceof NXPSignIn ? (NXPSignIn) provider : null;
    }

    /**
     * The Nexon.com ID and password, in their dialog (the ID check without sign-up: the dialog is shown with no
     * sign-up screen behind it).
     */
    private static void nexonComSignIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener) {
        NXPNXComSignInDialog dialog = NXPNXComSignInDialog.newInstance(activity, "", false);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NXPNXComSignInDialog.TAG);
    }

    /**
     * An OAuth flow tells its failures by message only; a cancelled flow's message ends in the cancel code in
     * parentheses, so that one is answered as LOGIN_USER_CANCELED and any other as UNKNOWN_ERROR.
     */
    @NonNull
    private static NXPSignIn oauthSignIn(@NonNull NXPOAuthProvider provider) {
        return (activity, listener) -> provider.performAuthorizationRequest(activity, new NXPOAuthProvider.OAuthResultListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo) {
                listener.onSuccess(authenticationInfo);
            }

            @Override
            public void onFailure(@NonNull String errorMessage) {
                int canceled = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
                int code = errorMessage.endsWith("(" + canceled + ")") ? canceled : NXToyErrorCode.UNKNOWN_ERROR.getCode();
                listener.onFailure(new NXPAuthError(code, errorMessage, ""));
            }
        });
    }

    private static void appleSignIn(@NonNull NXPAppleWebOAuth apple, @NonNull Activity activity,
                                    @NonNull NXPProviderAuthenticationListener listener) {
        apple.signIn(activity, new NXPAppleWebOAuth.SignInCallback() {
            @Override
            public void onSignIn(@NonNull android.os.Bundle result) {
                String idToken = apple.getAccessToken();
                listener.onSuccess(new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeApple.getValue(),
                        apple.getUserId(), idToken == null ? null : idToken.toCharArray(), apple.getEmail()));
            }

            @Override
            public void onFailed(int errorCode, @NonNull String errorMessage) {
                listener.onFailure(new NXPAuthError(errorCode, errorMessage, ""));
            }
        });
    }

    private static boolean isClassPresent(String className) {
        try {
            Class.forName(className, false, NXPProviderManager.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static class Singleton {
        private static final NXPProviderManager instance = new NXPProviderManager();
    }
}
