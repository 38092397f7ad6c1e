/*
 * Shows a web dialog that loads an identity-verification page and reports one result per run to
 * caller callbacks. showPage stores the callbacks and the target, state and token. It then builds
 * the page URL from app config, the stored country, the UI locale and the auth environment, and
 * showWeb opens the dialog once session cookies are cleared. Results come back from the page's
 * JavaScript interface or from the dialog's close listener and are posted to the UI thread. The
 * handlers take the stored callback, clear both callbacks, dismiss the dialog and then invoke it.
 * Non-null callbacks mark a run in progress, so showPage calls made in the meantime are ignored.
 */
package com.callalin.platform.ui.auth.iiv;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

public class NUIInsignIdentityVerification {
    /**
     * Error code that handleCloseResult replaces with AuthErrorCode.UserCancel and the localized
     * cancel text before passing it on.
     */
    private static final int NUI_INSIGN_IIV_USER_CANCEL_ERROR = 113824;

    private FailCallback failCallback;
    private NUIWebDialog insignIdentityVerificationDialog;
    private Context localizedContext;
    /**
     * state, target and webToken are set in showPage before the URL is built, because
     * createInsignIdentityVerificationURL reads them from these fields.
     */
    private String state;
    private SuccessCallback successCallback;
    private Target target;
    private String webToken;

    /**
     * Bridge handed to the JavaScript interface; both of its paths hop to the UI thread through
     * the dispatch methods, so the result handlers run on the UI thread.
     */
    private final NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback interfaceCallback =
            new NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback() {
                @Override
                public void onFail(int errorCode, String errorName, String errorMessage) {
                    dispatchCloseResult(errorCode, errorName, errorMessage);
                }

                @Override
                public void onSuccess(String value) {
                    dispatchSuccessResult(value);
                }
            };

    /**
     * Produces <InSign server
     * URL>/verification/identity?gid=…&type=ingame-mobile&country=…&locale=…&target=self|parent&platform=…&state=…&web_token=…,
     * with Uri.Builder encoding each value. target must already be set, or getValue() throws.
     */
    private Uri createInsignIdentityVerificationURL(@NonNull Context context) {
        String gameID = NXPApplicationConfigManager.getInstance().getServiceId();
        String regionCode = NXToyCommonPreferenceController.getInstance().getCountry();
        String localeCode = NUILocaleManager.getLocale().getLocaleCode();
        String platformCode = getPlatformCode();
        String insignServerUrl = NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.InSign);

        return Uri.parse(insignServerUrl).buildUpon()
                .appendPath("verification")
                .appendPath("identity")
                .appendQueryParameter("gid", gameID)
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("country", regionCode)
                .appendQueryParameter("locale", localeCode)
                .appendQueryParameter("target", target.getValue())
                .appendQueryParameter("platform", platformCode)
                .appendQueryParameter("state", state)
                .appendQueryParameter("web_token", webToken)
                .build();
    }

    /**
     * Clears the field before dismissing, so a second call finds null and dismisses nothing.
     */
    private void dismissDialog() {
        NUIDialogBase dialog = insignIdentityVerificationDialog;
        insignIdentityVerificationDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void dispatchCloseResult(int errorCode, String errorName, String errorMessage) {
        // The argument order is swapped here: errorMessage becomes the NUIError text and errorName
        // becomes its detail.
        NXActivityUtil.runOnUiThread(() -> handleCloseResult(errorCode, errorMessage, errorName));
    }

    private void dispatchSuccessResult(@NonNull String value) {
        NXActivityUtil.runOnUiThread(() -> handleSuccessResult(value));
    }

    /**
     * Any environment other than KRPC, JPPC or ARENA yields "", which is still appended as an
     * empty platform parameter.
     */
    private String getPlatformCode() {
        switch (NXPService.INSTANCE.getAuthenticationEnvironment()) {
            case KRPC:
                return "krpc";
            case JPPC:
                return "jppc";
            case ARENA:
                return "arena";
            default:
                return "";
        }
    }

    private boolean isInsignIdentityVerificationRunning() {
        return successCallback != null || failCallback != null;
    }

    /**
     * Takes the callback before releasing, so only the first result of a run reaches the caller; a
     * later close (for example, the close listener after dismissal) finds null and does nothing.
     * Releasing before invoking also lets the callback start a new showPage run.
     */
    private void handleCloseResult(int errorCode, String errorText, String errorDetail) {
        FailCallback callback = failCallback;
        releaseCallback();
        dismissDialog();
        if (callback != null) {
            // Only this page-side cancel code is remapped; every other code passes through
            // unchanged.
            if (errorCode == NUI_INSIGN_IIV_USER_CANCEL_ERROR) {
                errorCode = AuthErrorCode.UserCancel.value;
                errorText = localizedContext.getString(R.string.npres_logincancel);
            }
            callback.onClose(new NUIError(errorCode, errorText, errorDetail));
        }
    }

    /**
     * Uses the same take, release, dismiss and invoke order as handleCloseResult, so success and
     * close each consume the run once.
     */
    private void handleSuccessResult(String value) {
        SuccessCallback callback = successCallback;
        releaseCallback();
        dismissDialog();
        if (callback != null) {
            callback.onSuccess(value);
        }
    }

    private void releaseCallback() {
        successCallback = null;
        failCallback = null;
    }

    /**
     * The dialog has no title bar and no back button, so closing it reaches the caller only
     * through the close listener below.
     */
    private void showWeb(@NonNull Activity activity, @NonNull Uri insignIdentityVerificationUri) {
        NUIWebInfo webInfo = new NUIWebInfo(insignIdentityVerificationUri.toString());
        webInfo.setHasTitleBar(false);
        webInfo.setBackButtonHidden(true);
        insignIdentityVerificationDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        // Resolved once here, so the close listener reuses the same localized text later.
        String closeCancelText = localizedContext.getString(R.string.npres_logincancel);
        insignIdentityVerificationDialog.setCloseListener((toyResult, bool) -> {
            // Closing the dialog counts as a user cancel, with the cancel text used for both text
            // and detail.
            dispatchCloseResult(AuthErrorCode.UserCancel.value, closeCancelText, closeCancelText);
            return null;
        });
        insignIdentityVerificationDialog.addJavascriptInterface(new NXPInsignIdentityVerificationInterface(
                activity,
                insignIdentityVerificationDialog,
                interfaceCallback
        ));
        // The dialog is shown only from the removal callback, so the page loads without earlier
        // session cookies; the lambda reads the field at that moment.
        CookieManager.getInstance().removeSessionCookies(value -> insignIdentityVerificationDialog.showDialog(activity, "NUIWebDialog"));
    }

    /**
     * Returns without calling either callback if a run is still in progress.
     */
    public void showPage(@NonNull Activity activity,
                         @NonNull Target target,
                         @NonNull String state,
                         @NonNull String webToken,
                         @NonNull SuccessCallback successCallback,
                         @NonNull FailCallback failCallback) {
        if (isInsignIdentityVerificationRunning()) {
            return;
        }

        // Locale-adjusted application context, later used for the cancel strings.
        localizedContext = NUILocaleManager.localizedContext(activity.getApplicationContext());
        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.target = target;
        this.state = state;
        this.webToken = webToken;
        showWeb(activity, createInsignIdentityVerificationURL(activity));
    }

    @FunctionalInterface
    public interface SuccessCallback {
        void onSuccess(@NonNull String value);
    }

    @FunctionalInterface
    public interface FailCallback {
        void onClose(NUIError error);
    }

    /**
     * Each value is sent verbatim as the page's target query parameter.
     */
    public enum Target {
        SELF("self"),
        PARENT("parent");

        private final String target;

        Target(String target) {
            this.target = target;
        }

        public String getValue() {
            return target;
        }
    }
}
