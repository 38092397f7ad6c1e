/*
 * Runs one in-game identity verification in a web dialog and turns its outcome into at most one
 * caller callback. showPage stores the caller's callbacks and request values, builds the
 * verification URL from them, clears session cookies and then shows a web dialog with a JavaScript
 * bridge attached. The bridge reports success or failure through interfaceCallback, and closing
 * the dialog reports a user cancel. Each path goes through a dispatch method that clears the
 * stored callbacks and dismisses the dialog before notifying the caller. While callbacks are
 * stored, further showPage calls are ignored.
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
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

public class NXPInsignIdentityVerification {
    /**
     * Receives the iivKey that the bridge reads from the page's success result.
     */
    public interface SuccessCallback {
        void onSuccess(@NonNull String iivKey);
    }

    /**
     * Receives an NXToyResult built from the page's error code, name and message, or a user-cancel
     * result when the dialog is closed.
     */
    public interface FailCallback {
        void onClose(NXToyResult nxToyResult);
    }

    /*
     검증 대상을 명시적으로 구분하기 위한 필드
     self: 본인 계정 검증
     parent: 상위 계정 검증
    */
    public enum Target {
        SELF("self"),
        PARENT("parent");

        private final String target;

        Target(String target) {
            this.target = target;
        }

        /**
         * Value sent as the target query parameter; for example, PARENT gives target=parent.
         */
        public String getValue() {
            return target;
        }
    }

    private NUIWebDialog insignIdentityVerificationDialog;  // IIV팝업을 띄우기 위한 WebDialog
    private SuccessCallback successCallback;                // IIV 성공 콜백
    private FailCallback failCallback;                      // IIV 실패 콜백
    /**
     * Request values from the latest showPage call; createInsignIdentityVerificationURL reads
     * these fields, so they must be set before it runs.
     */
    private Target target;
    private String state;
    private String webToken;

    /**
     * Adapts bridge results to the dispatch methods, so bridge outcomes and the close button share
     * one delivery path.
     */
    private final NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback interfaceCallback =
            new NXPInsignIdentityVerificationInterface.InsignIdentityVerificationInterfaceCallback() {
                @Override
                public void onSuccess(String iivKey) {
                    dispatchSuccessResult(iivKey);
                }

                @Override
                public void onFail(int errorCode, String errorName, String errorTextFormat) {
                    dispatchCloseResult(errorCode, errorName, errorTextFormat);
                }
            };

    /**
     * The callbacks, target, state and token are stored before the URL is built because the URL
     * builder reads those fields rather than parameters.
     */
    public void showPage(  @NonNull Activity activity,
                           @NonNull Target target,
                           @NonNull String state,
                           @NonNull String webToken,
                           @NonNull SuccessCallback successCallback,
                           @NonNull FailCallback failCallback) {
        // A run counts as active while either callback is stored, so a second call during a run
        // returns without replacing the first run's state or callbacks.
        if (isInsignIdentityVerificationRunning()) {
            return;
        }

        this.successCallback = successCallback;
        this.failCallback = failCallback;
        this.target = target;
        this.state = state;
        this.webToken = webToken;

        Uri iivWebUri = createInsignIdentityVerificationURL(activity);
        showWeb(activity, iivWebUri);
    }

    private void showWeb(@NonNull Activity activity, @NonNull Uri iivWebUri) {
        NUIWebInfo nuiWebInfo = new NUIWebInfo(iivWebUri.toString());
        nuiWebInfo.setHasTitleBar(false);                           // 타이틀바 X
        nuiWebInfo.setBackButtonHidden(true);                 // 백버튼 X

        // The field keeps the live dialog so that dismissDialog can close it later.
        insignIdentityVerificationDialog = NUIWebDialog.newInstance(activity, nuiWebInfo, true);
        Context localization = NUILocaleManager.localizedContext(activity.getApplicationContext());
        // The cancel text is resolved once from a locale-adjusted context and is used as both
        // error name and message when the user closes the dialog.
        final String loginCancelText = localization.getString(R.string.npres_logincancel);
        // Closing reports AuthErrorCode.UserCancel; if this fires after a result was already
        // dispatched, the callbacks are null and nothing more is delivered.
        insignIdentityVerificationDialog.setCloseListener((url, fragment) -> {
            dispatchCloseResult(AuthErrorCode.UserCancel.value, loginCancelText, loginCancelText);
            return null;
        });

        // 웹 다이얼로그에 사용자 브릿지 추가 (JS -> 네이티브 콜백)
        final NUIWebDialog currentInsignIdentityVerificationDialog = insignIdentityVerificationDialog;
        // The bridge gets this same dialog so it can run its JavaScript replies in the page that
        // called it.
        currentInsignIdentityVerificationDialog.addJavascriptInterface(new NXPInsignIdentityVerificationInterface(activity,
                currentInsignIdentityVerificationDialog, interfaceCallback));

        // IIV 웹뷰 호출전 세션 쿠키 삭제
        CookieManager.getInstance().removeSessionCookies((Boolean isRemoved) -> {
            // The dialog is shown only from the cookie-removal callback, so the page loads after
            // session cookies are removed; the Boolean result is not checked.
            insignIdentityVerificationDialog.showDialog(activity, "NUIWebDialog");
        });
    }

    /**
     * The callback is read before the fields are cleared so it can still be invoked; clearing
     * first ends the running state and turns any later dispatch into a no-op.
     */
    private void dispatchSuccessResult(@NonNull String iivKey) {
        SuccessCallback currentSuccess = successCallback;
        releaseCallback();

        dismissDialog();

        if (currentSuccess != null) {
            currentSuccess.onSuccess(iivKey);
        }
    }

    /**
     * Same order as the success path; the page's name and message are passed to NXToyResult in the
     * order code, message, name.
     */
    private void dispatchCloseResult(int errorCode, String errorName, String errorMessage) {
        FailCallback currentFail = failCallback;
        releaseCallback();

        dismissDialog();

        if (currentFail != null) {
            NXToyResult toyResult = new NXToyResult(errorCode, errorMessage, errorName);
            currentFail.onClose(toyResult);
        }
    }

    /**
     * The field is nulled before dismissing, so a re-entrant call finds no dialog and does not
     * dismiss it twice.
     */
    private void dismissDialog() {
        final NUIDialogBase currentPopup = insignIdentityVerificationDialog;
        insignIdentityVerificationDialog = null;

        if (currentPopup != null) {
            currentPopup.dismiss();
        }
    }

    private void releaseCallback() {
        successCallback = null;
        failCallback = null;
    }

    private boolean isInsignIdentityVerificationRunning() {
        return ((successCallback != null) || (failCallback != null));
    }

    /**
     * Maps the authentication environment to the platform query value; any environment other than
     * KRPC, JPPC or ARENA gives an empty string, which is still sent as platform=.
     */
    private String getPlatformCode() {
        NXPAuthenticationEnvironment ae = NXPService.INSTANCE.getAuthenticationEnvironment();
        switch (ae) {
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

    /**
     * Example: for a server path P the result is
     * P/verification/identity?gid=…&type=ingame-mobile&country=…&locale=…&target=self&platform=krpc&state=…&web_token=…,
     * with path segments and query values percent-encoded by the Uri builder.
     */
    private Uri createInsignIdentityVerificationURL(@NonNull Context context) {

        String gid = NXPApplicationConfigManager.getInstance().getServiceId();
        String country = NXToyCommonPreferenceController.getInstance().getCountry();
        String localeCode = NUILocaleManager.getLocale().getLocaleCode();
        String platform = getPlatformCode();

        // insign 서버 주소 가져온다.
        String insignServerPath = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign);

        final Uri.Builder builder = Uri.parse(insignServerPath).
                buildUpon()
                .appendPath("verification")
                .appendPath("identity")
                .appendQueryParameter("gid", gid)
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("country", country)
                .appendQueryParameter("locale", localeCode)
                .appendQueryParameter("target", target.getValue())
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("state", state)
                .appendQueryParameter("web_token", webToken);

        return builder.build();
    }
}
