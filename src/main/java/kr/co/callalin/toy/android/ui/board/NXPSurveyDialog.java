/*
 * Shows a survey page full screen, with a toolbar that hides and reappears, and clears WebView
 * cookies when the WebView is set up. Page scripts can call getUniqueID through the NXLiveApp
 * bridge. The answer comes back as a call to the page's setUniqueID function, with the ad id, user
 * id, serial number and OS info, on the WebView's thread.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NXPSurveyDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NXPSurveyNPDialog";

    private static final String SURVEY_INTERFACE_NAME = "NXLiveApp";

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // super.createView creates currentWebView, so its settings can only be changed after this
        // call.
        View view = super.createView(inflater, container);

        WebSettings webSettings = currentWebView.getSettings();
        webSettings.setTextZoom(100);

        return view;
    }

    public static NXPSurveyDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPSurveyDialog dialog = new NXPSurveyDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);

        return dialog;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initContent(Dialog dialog) {
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_common_web);

        webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        toolbar = (LinearLayout)dialog.findViewById(R.id.toolbar);

        backButton = dialog.findViewById(R.id.backBtn);
        // INVISIBLE, not GONE, keeps the back button's space in the toolbar layout.
        backButton.setVisibility(View.INVISIBLE);
        closeButton = dialog.findViewById(R.id.closeBtn);

        progressBar = (ProgressBar)dialog.findViewById(R.id.npcommon_progress_bar);

        currentWebView.setOnTouchListener(touchListener);
        toolbar.setOnTouchListener(toolbarTouchListener);

        // From API 23 the WebView's scroll listener brings the toolbar back whenever the page is
        // scrolled to the top; older versions use the base class's tree-observer listener.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            currentWebView.setOnScrollChangeListener((View.OnScrollChangeListener) (webView, x, y, oldX, oldY) ->
            {
                if (y == 0)
                    showToolbar(true);
            });
        } else {
            currentWebView.getViewTreeObserver().addOnScrollChangedListener(oldScrollChangedListener);
        }

        currentWebView.addJavascriptInterface(new NXPSurveyBannerInterface(currentWebView), SURVEY_INTERFACE_NAME);
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        // Clears every WebView cookie of the app before the survey loads; passing null means no
        // callback is run when the asynchronous removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    public void onDestroy() {
        if(currentWebView != null) {
            // The bridge is removed before destroy; the null check covers a dialog whose view was
            // never created.
            currentWebView.removeJavascriptInterface(SURVEY_INTERFACE_NAME);
            currentWebView.destroy();
        }
        super.onDestroy();
    }

    private class NXPSurveyBannerInterface {

        /**
         * The weak reference lets the WebView be collected even while the bridge object is still
         * held.
         */
        private final WeakReference<WebView> currentWebView;

        public NXPSurveyBannerInterface(WebView currentWebView) {
            this.currentWebView = new WeakReference<>(currentWebView);
        }

        /**
         * WebView runs bridge methods on its own background thread, so the answer is posted back
         * through injectScript.
         */
        @JavascriptInterface
        public void getUniqueID() {
            NXToyCommonPreferenceController commonPref = NXToyCommonPreferenceController.getInstance();
            String advertisingId = commonPref.getAdvertisingId();
            boolean isLimitAdTrackingEnabled = NXAdsUtil.isLimitAdTrackingEnabled(applicationContext);
            String deviceUniqueID = "";
            String snID = "";
            String userID = "";

            // The ad id is sent only when it differs from the literal compared here and the user
            // has not limited ad tracking; otherwise an empty string is sent.
            if (!"00000000-0000-0000-0000-000000000000".equals(advertisingId) && !isLimitAdTrackingEnabled) {
                deviceUniqueID = advertisingId;
            }

            NXToySession session = NXToySessionManager.getInstance().getSession();
            long SN = session.getNexonSn();
            userID = NXStringUtil.getOrEmpty(session.getUserId());

            // A serial number of 0 is sent as an empty string, not as "0".
            if(SN != 0)
                snID = String.valueOf(SN);

            JSONObject extendData = new JSONObject();
            try {
                // The value is the base OS name from preferences followed by the release in
                // parentheses; if the put fails, an empty JSON object is sent.
                extendData.put("os", commonPref.getOs() + "(" + Build.VERSION.RELEASE + ")");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // values are quoted as string literals so they cannot break out of the script
            String script = "javascript:setUniqueID(" + JSONObject.quote(deviceUniqueID) + "," + JSONObject.quote(userID) + "," + JSONObject.quote(snID) + "," + extendData + ")";
            injectScript(script);
        }

        private void injectScript(final String scriptToInject) {
            // Returns without injecting once the WebView has been collected; otherwise the script
            // runs on the WebView's UI thread, and its result is ignored.
            if (currentWebView.get() == null) return;
            currentWebView.get()
                    .post(() -> currentWebView.get().evaluateJavascript(scriptToInject, null));
        }
    }

    @Override
    public String getDialogName() {
        return "survey";
    }

}
