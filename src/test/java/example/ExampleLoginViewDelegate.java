package example;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import o1.Action;
import o1.BiAction;

/**
 * The login screens' delegate as the SDK's own one (NXPLoginViewDelegateImpl, not yet in the build: it waits for
 * the Arena migration and board screens) does its sign-in part: it hands the sign-in to NXToyAuthManager. The
 * screens that wait for other areas answer nothing here.
 */
public class ExampleLoginViewDelegate implements NUILoginViewDelegate {
    @Override
    public void loginWithType(Activity activity, int providerCode, Function1<? super NXToyResult, Unit> loginListener) {
        NXToyAuthManager.getInstance().loginWithType(activity, providerCode, loginListener::invoke);
    }

    @Override
    public void signOut(Activity activity, NUILegacyListener listener) {
        NXToyAuthManager.getInstance().requestSignOut(activity, result -> {
            if (listener != null) listener.onResult(result);
        });
    }

    @Override
    public void internalSignOut(NUILegacyListener listener) {
        NXToyAuthManager.getInstance().internalSignOut(result -> {
            if (listener != null) listener.onResult(result);
        });
    }

    @Override
    public void disconnectAuthProvider(int initialProviderCode) {
    }

    @Override
    public void showBannedUserPopup(Activity activity, NXToyResult result) {
    }

    @Override
    public void signInWithAuthInfo(Activity activity, NXPProviderAuthenticationInfo authInfo, Function1<? super NXToyResult, Unit> loginListener) {
    }

    @Override
    public void changeAccount(Activity activity, int providerCode, Function1<? super NXToyResult, Unit> loginListener) {
    }

    @Override
    public void showResetPasswordViewForNModeUser(Activity activity, Function1<? super NXToyResult, Unit> loginListener) {
    }

    @Override
    public void showResetPasswordViewForSModeUser(Activity activity, Function1<? super NXToyResult, Unit> loginListener) {
    }

    @Override
    public void signInWithPendingAuthenticationInfo(Activity activity, Function1<? super NXToyResult, Unit> loginListener) {
    }

    @Override
    public void deleteLocalCredential(Activity activity) {
    }

    @Override
    public void deleteGuestUserId() {
    }

    @Override
    public void showTermsAndPrivacyPolicyWeb(Activity activity, String clickedText, String termsLinkText) {
    }

    @Override
    public void showLoginHistoryDialog(Activity activity) {
    }

    @Override
    public void showArenaMigrationDialog(Activity activity, NXToyResult result, int lastTriedProviderCode, Action successCallback,
                                         BiAction<Integer, String, Unit> failCallback) {
    }
}
