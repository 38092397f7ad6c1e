package kr.co.callalin.npaccount.auth;

import android.content.Context;

import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.kakao.NXPKakao;

/**
 * Holds the sign-in providers. A provider whose SDK is not bundled with the game is not
 * available, and its getter returns null.
 */
public class NXPProviderManager {
    private static final String KAKAO_SDK_CLASS_NAME = "com.kakaogame.KGSession";

    private NXPKakao kakao;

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
        return null;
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
