package kr.co.callalin.toy.android.web.jsinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;

import kr.co.callalin.npaccount.auth.request.NXPSignInWithTicketRequest;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The "PlayNow" object the PlayNow page calls. The page signs its member in with the ticket it got
 * (signIn: {"ticket", "callback"}; the SDK signs in with the ticket and answers the page's callback
 * function with the sign-in's answer as JSON text), tells the terms the member agreed to (agreeTerms:
 * {"terms": [...]}), finishes (completeSignIn: {"ticket"}), asks the SDK for a step (execute: signOut,
 * moveLoginSelector, moveAccountSettings, close) or opens a link in a new window (openNewWindow). The
 * page calls on the web view's thread; each step runs on the main thread.
 */
public class NXPPlayNowInterface implements NUIWebJavascriptInterface {
    private static final String NAME = "PlayNow";

    private final Activity activity;
    private final NXPWebDialog webDialog;
    private final NXPPlayNowInterfaceCallback interfaceCallback;

    public enum Method {
        SIGN_OUT("signOut"),
        MOVE_LOGIN_SELECTOR("moveLoginSelector"),
        MOVE_ACCOUNT_SETTINGS("moveAccountSettings"),
        CLOSE("close");

        private final String value;

        Method(String value) {
            this.value = value;
        }

        @Nullable
        static Method fromValue(@Nullable String value) {
            for (Method method : values()) {
                if (method.value.equals(value)) {
                    return method;
                }
            }
            return null;
        }
    }

    /**
     * onSignIn gets the sign-in's answer (an NXPSignInWithTicketResponse as JSON) once it succeeded;
     * onAgreeTerms and onCompleteSignIn get the page's JSON as it sent it.
     */
    public interface NXPPlayNowInterfaceCallback {
        void onSignIn(@NonNull String result);

        void onAgreeTerms(@NonNull String result);

        void onCompleteSignIn(@NonNull String result);

        void execute(@NonNull Method method);

        void openNewWindow(@NonNull String url);
    }

    public NXPPlayNowInterface(@NonNull Activity activity, @NonNull NXPWebDialog dialog,
                               @NonNull NXPPlayNowInterfaceCallback callback) {
        this.activity = activity;
        this.webDialog = dialog;
        this.interfaceCallback = callback;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @JavascriptInterface
    public void signIn(String data) {
        final JsonObject request = NXJsonUtil.fromJsonString(data);
        final String ticket = NXJsonUtil.getStringFromJsonObject(request, "ticket");
        final String callback = NXJsonUtil.getStringFromJsonObject(request, "callback");
        final NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        runOnMain(() -> NXToyRequestPostman.getInstance().postRequest(
                new NXPSignInWithTicketRequest(ticket, preference.getUUID(), preference.getUUID2()), result -> {
                    final String answer = NXJsonUtil.toJsonString(result);
                    // The page hears every answer; the SDK keeps only a sign-in that succeeded.
                    answerPage(callback, answer);
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        interfaceCallback.onSignIn(answer);
                    }
                }));
    }

    @JavascriptInterface
    public void agreeTerms(String data) {
        runOnMain(() -> interfaceCallback.onAgreeTerms(data == null ? "" : data));
    }

    @JavascriptInterface
    public void completeSignIn(String data) {
        runOnMain(() -> interfaceCallback.onCompleteSignIn(data == null ? "" : data));
    }

    @JavascriptInterface
    public void execute(String methodName) {
        final Method method = Method.fromValue(methodName);
        if (method == null) {
            ToyLog.e("[PlayNow] unknown method: " + methodName);
            return;
        }
        runOnMain(() -> interfaceCallback.execute(method));
    }

    @JavascriptInterface
    public void openNewWindow(String url) {
        if (NXStringUtil.isNullOrEmpty(url)) {
            return;
        }
        runOnMain(() -> interfaceCallback.openNewWindow(url));
    }

    /**
     * Tells the page that the app came back to the front (its onResume function, when it has one).
     */
    public void onResume() {
        webDialog.evaluateJavascript("javascript:if (window.onResume) { window.onResume(); }");
    }

    private void answerPage(@NonNull String callback, @NonNull String json) {
        if (NXStringUtil.isNullOrEmpty(callback)) {
            return;
        }
        // The answer goes as a JavaScript string literal, which the JSON encoder quotes and escapes.
        webDialog.evaluateJavascript("javascript:" + callback + "(" + NXJsonUtil.toJsonString(json) + ");");
    }

    private void runOnMain(@NonNull Runnable action) {
        activity.runOnUiThread(action);
    }
}
