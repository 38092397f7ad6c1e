/*
 * Runs the PlayNow web page in a dialog for sign-in, sign-out or code display, and turns messages
 * from the page's JavaScript bridge into calls on the caller's callbacks. Each show method stores
 * its callbacks, builds the page URL from service id, country, locale and platform, registers a
 * resume listener, attaches the bridge and shows the dialog once session cookies are cleared.
 * Bridge messages record the sign-in and terms JSON as they arrive, and a completion message joins
 * them with a ticket into one login result. Page routes can also open the native login selector,
 * the account menu, sign-out or a separate web view.
 */
package kr.co.callalin.npaccount.auth.playnow;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.lang.reflect.Type;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.result.NXPSignInWithTicketResponse;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialogWrapper;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;
import kr.co.callalin.toy.android.web.jsinterface.NXPPlayNowInterface;

/**
 * Shows one PlayNow web dialog at a time. The stored callbacks and lifecycle listener double as the running flag, and
 * every dispatch clears them all and dismisses the dialog before notifying the caller.
 */
public class NXPPlayNowSelector {
    /**
     * Set by the sign-in and sign-out pages. It receives the page's completed sign-in, or a
     * success from the native login selector or account menu opened from the page.
     */
    private PlayNowSignInCallback signInCallback;

    /**
     * Set only by the sign-out page, and fed by the internal sign-out that the page can trigger.
     */
    private PlayNowSignOutCallback signOutCallback;

    /**
     * May be null even while a dialog is up. In that case the lifecycle adapter alone marks the
     * selector as running.
     */
    private PlayNowCloseCallback closeCallback;

    /**
     * Registered when a dialog is built and removed in releaseCallback. Its presence alone blocks
     * a second show call.
     */
    private NXPActivityLifecycleCallbackAdapter activityLifecycleCallbackAdapter;

    /**
     * Route handlers read the activity from this field, so they expect it to be set. dismissDialog
     * sets it back to null.
     */
    private NXPWebDialog playNowDialog;

    /**
     * Parsed from the page's sign-in message and required before a completion message can
     * dispatch.
     */
    private NXPSignInWithTicketResponse signInResponse;

    /**
     * Optional terms from the page. They are passed on as-is, and stay null if the page never sent
     * them.
     */
    private List<NXToyTerm> termsResponse;

    public interface PlayNowSignInCallback {
        /**
         * terms and authProviderInfo are null when the result comes from the native login selector
         * or the account menu rather than from the page itself.
         */
        void onSignIn(@NonNull ToyLoginResult loginResult, @Nullable List<NXToyTerm> termsList, @Nullable NXPProviderAuthenticationInfo authProviderInfo);
    }

    public interface PlayNowCloseCallback {
        void onClose();
    }

    public interface PlayNowSignOutCallback {
        void onSignOut(@NonNull final NXToyResult signOutResult);
    }

    public void showPlayNowLoginSelector(
            @NonNull final Activity activity,
            @NonNull final PlayNowSignInCallback signInCallback,
            @Nullable final PlayNowCloseCallback closeCallback) {
        // A call made while another dialog is active is dropped, and its callbacks are never
        // invoked.
        if (isPlayNowSelectorRunning()) {
            return;
        }
        // Callbacks are stored before the asynchronous cookie clearing, so the running check is
        // already true for any call that arrives meanwhile.
        this.signInCallback = signInCallback;
        this.closeCallback = closeCallback;

        showPlayNowWebDialog(activity, createPlayNowUri(activity, "signin"));
    }

    public void showPlayNowLogoutSelector(
            @NonNull final Activity activity,
            @NonNull final PlayNowSignInCallback signInCallback,
            @NonNull final PlayNowSignOutCallback signOutCallback,
            @Nullable final PlayNowCloseCallback closeCallback) {
        if (isPlayNowSelectorRunning()) {
            return;
        }
        // The sign-in callback is stored here too, because the sign-out page can still lead to a
        // sign-in through the login selector, the account menu or a page completion.
        this.signInCallback = signInCallback;
        this.closeCallback = closeCallback;
        this.signOutCallback = signOutCallback;

        showPlayNowWebDialog(activity, createPlayNowUri(activity, "signout"));
    }

    public void showPlayNowCode(
            @NonNull final Activity activity,
            @Nullable final PlayNowCloseCallback closeCallback) {
        if (isPlayNowSelectorRunning()) {
            return;
        }
        // No sign-in callback is set, so a sign-in reached from this page only clears state and
        // dismisses the dialog.
        this.closeCallback = closeCallback;

        showPlayNowWebDialog(activity, createPlayNowUri(activity, "code"));
    }

    private void showPlayNowWebDialog(@NonNull final Activity activity, @NonNull final Uri playNowCodeUri) {
        final NXPWebInfo playNowInfo = new NXPWebInfo(playNowCodeUri.toString());
        playNowInfo.setTitleBar(false);
        playNowDialog = NXPWebDialog.newInstance(activity, playNowInfo, true);
        playNowDialog.hideBackButton();
        // Closing the dialog goes through the same dispatch as the page's CLOSE route.
        playNowDialog.setCloseListener((NXToyCloseResult result) -> dispatchCloseResult());

        final NXPPlayNowInterface playNowInterface = new NXPPlayNowInterface(activity, playNowDialog, interfaceCallback);
        // Each resumed activity reported by the manager is forwarded to the bridge's onResume.
        activityLifecycleCallbackAdapter = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                ToyLog.d("[PlayNow] onActivityResumed");
                playNowInterface.onResume();
            }
        };
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbackAdapter);

        playNowDialog.addJavascriptInterface(playNowInterface);

        // The dialog is shown only inside the completion of the session-cookie removal, so the
        // page loads without earlier session cookies.
        NXPCookieUtil.removeSessionCookies(() ->
                playNowDialog.showDialog(activity, "NXPWebDialog")
        );
    }

    private void moveLoginSelector() {
        final List<Integer> loginTypeList = NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList();

        final NXPLoginSelectDialogWrapper loginSelectDialog = new NXPLoginSelectDialogWrapper();
        // Only a success result dispatches, with no terms or provider info. Any other result
        // leaves the PlayNow dialog and its state in place.
        loginSelectDialog.setResultListener(result -> {
            if (result.errorCode == AuthErrorCode.Success.value) {
                dispatchSignInResult((ToyLoginResult) result, null, null);
            }
        });
        // The native selector opens over the PlayNow dialog's activity, with the stored default
        // login types and the current session's type.
        loginSelectDialog.showLoginSelectDialog(playNowDialog.getActivity(), loginTypeList,
                NXToySessionManager.getInstance().getSession().getType());
    }

    private void moveAccountSettings() {
        NXToyAuthManager.getInstance().showAccountMenu(playNowDialog.getActivity(), result -> {
            if (result.errorCode == AuthErrorCode.Success.value) {
                dispatchSignInResult((ToyLoginResult) result, null, null);
            }
        });
    }

    private void signOut() {
        // The sign-out result is dispatched whatever its error code. On a page without a sign-out
        // callback it only clears state and dismisses.
        NXToyAuthManager.getInstance().internalSignOut(this::dispatchSignOutResult);
    }

    private void showWeb(final String url) {
        final NXPWebInfo webInfo = new NXPWebInfo(url);
        webInfo.setTitleBar(false);
        // The URL opens in a separate board web view. The PlayNow dialog and its callbacks stay as
        // they are.
        NXBoardManager.getInstance().showWeb(playNowDialog.getActivity(), webInfo, true, null);
    }

    private void dispatchSignInResult(@NonNull final ToyLoginResult loginResult,
                                      @Nullable final List<NXToyTerm> terms,
                                      @Nullable final NXPProviderAuthenticationInfo authenticationInfo) {
        // The callback is copied before releaseCallback clears the field. Dismissal then happens
        // before notification, so the callback sees an idle selector and can start a new dialog.
        final PlayNowSignInCallback callback = signInCallback;
        releaseCallback();
        dismissDialog();
        if (null != callback) {
            callback.onSignIn(loginResult, terms, authenticationInfo);
        }
    }

    private void dispatchSignOutResult(@NonNull final NXToyResult signOutResult) {
        final PlayNowSignOutCallback callback = signOutCallback;
        releaseCallback();
        dismissDialog();
        if (null != callback) {
            callback.onSignOut(signOutResult);
        }
    }

    private void dispatchCloseResult() {
        final PlayNowCloseCallback callback = closeCallback;
        releaseCallback();
        dismissDialog();
        if (null != callback) {
            callback.onClose();
        }
    }

    private void dismissDialog() {
        // The field is cleared before dismiss(), so any dispatch that dismissal triggers finds no
        // dialog to dismiss again.
        final NPDialogBase playNowDialog = this.playNowDialog;
        this.playNowDialog = null;
        if (null != playNowDialog) {
            playNowDialog.dismiss();
        }
    }

    private boolean isPlayNowSelectorRunning() {
        // There is no separate running flag. Any set callback or registered listener means a dialog is active.
        return (signInCallback != null) || (signOutCallback != null) || (closeCallback != null)
                || (activityLifecycleCallbackAdapter != null);
    }

    private void releaseCallback() {
        signInCallback = null;
        signOutCallback = null;
        closeCallback = null;
        // The page's sign-in and terms end with it, so a later page cannot complete with them.
        signInResponse = null;
        termsResponse = null;
        // The adapter is removed only while it is set, so a second release removes nothing.
        if (null != activityLifecycleCallbackAdapter) {
            NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(activityLifecycleCallbackAdapter);
            activityLifecycleCallbackAdapter = null;
        }
    }

    private String getPlatformCode() {
        final NXPAuthenticationEnvironment environment = NXPService.getInstance().getAuthenticationEnvironment();

        // For example, ARENA yields "arena". An environment not listed yields an empty string, and
        // that value is still sent as the platform parameter.
        switch (environment) {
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

    private Uri createPlayNowUri(@NonNull final Context context, @NonNull final String type) {
        final String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        final String country = NXToyCommonPreferenceController.getInstance().getCountry();
        final String locale = NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode();
        final String platform = getPlatformCode();

        // For example, type "code" in a KRPC environment builds the InSign server URL plus
        // /playnow/code?gid=<serviceId>&type=ingame-mobile&country=<country>&locale=<locale>&platform=krpc.
        // The Uri builder encodes each part.
        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
                .buildUpon()
                .appendPath("playnow")
                .appendPath(type)
                .appendQueryParameter("gid", serviceId)
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("country", country)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("platform", platform)
                .build();
    }

    /**
     * Bridge callbacks handed to every NXPPlayNowInterface this class creates. The methods write
     * to and dispatch from the selector's shared fields.
     */
    NXPPlayNowInterface.NXPPlayNowInterfaceCallback interfaceCallback = new NXPPlayNowInterface.NXPPlayNowInterfaceCallback() {
        @Override
        public void onSignIn(@NonNull String result) {
            // A later sign-in message replaces an earlier one. Only the response present at
            // completion is used.
            signInResponse = NXJsonUtil.fromObject(result, NXPSignInWithTicketResponse.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onAgreeTerms(@NonNull String result) {
            final JsonObject jsonObject = NXJsonUtil.fromJsonString(result);
            final Type type = new TypeToken<List<NXToyTerm>>() {
            }.getType();

            // Only the "terms" array of the message is read, as a list of NXToyTerm.
            termsResponse = (List<NXToyTerm>) NXJsonUtil.getObjectFromJsonObject(jsonObject, "terms", type);
        }

        @Override
        public void onCompleteSignIn(@NonNull String result) {
            // A completion without a prior sign-in message is only logged. The dialog stays open
            // and its callbacks stay set.
            if (null == signInResponse) {
                ToyLog.e("signInResponse is null");
                return;
            }

            final ToyLoginResult loginResult = signInResponse.convertToLoginResult();
            // The request tag is derived from the PlayNow login type, so the result reads as a
            // PlayNow login.
            loginResult.requestTag = NXToyRequestTag.getCodeFromLoginType(NXToyLoginType.LoginTypePlayNow.getValue());

            final List<NXToyTerm> terms = (null != termsResponse) ? termsResponse : null;
            final JsonObject jsonObject = NXJsonUtil.fromJsonString(result);
            // The ticket comes from the completion message, not from the earlier sign-in response.
            final String ticket = NXJsonUtil.getStringFromJsonObject(jsonObject, "ticket");
            NXPProviderAuthenticationInfo tempProviderInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypePlayNow.getValue(), "", null, "");
            // The base info carries only the PlayNow login type. The update builder copies it and
            // adds the ticket.
            final NXPProviderAuthenticationInfo authProviderInfo = new NXPProviderAuthenticationInfo.UpdateBuilder(tempProviderInfo)
                    .setTicket(ticket)
                    .build();
            dispatchSignInResult(loginResult, terms, authProviderInfo);
        }

        @Override
        public void execute(@NonNull NXPPlayNowInterface.Method method) {
            // Each page route maps to one selector action. Any other method value is ignored.
            switch (method) {
                case SIGN_OUT: {
                    signOut();
                    break;
                }
                case MOVE_LOGIN_SELECTOR: {
                    moveLoginSelector();
                    break;
                }
                case MOVE_ACCOUNT_SETTINGS: {
                    moveAccountSettings();
                    break;
                }
                case CLOSE: {
                    // A CLOSE request from the page is handled exactly like the user closing the
                    // dialog.
                    dispatchCloseResult();
                    break;
                }
                default:{}
            }
        }

        @Override
        public void openNewWindow(@NonNull String url) {
            showWeb(url);
        }
    };
}
