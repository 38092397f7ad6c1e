package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * The SDK's general web dialog: a title bar with back and close, and the page of an NXPWebInfo.
 * With the legacy UI the title bar stays; otherwise it hides while the page scrolls down.
 */
public class NXPWebDialog extends NPWebDialogBase {
    public static final String TAG = "NXPWebDialog";

    private static final String KEY_LEGACY_UI = "isLegacyUi";

    private final List<NUIWebJavascriptInterface> javascriptInterfaces = new ArrayList<>();
    private boolean backButtonHidden = false;

    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo webInfo, boolean isLegacyUi) {
        NXPWebDialog dialog = new NXPWebDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        args.putBoolean(KEY_LEGACY_UI, isLegacyUi);
        dialog.setArguments(args);
        // the scheme listeners do not go through the arguments
        dialog.webInfo = webInfo;
        dialog.setSchemeActions(webInfo.getSchemeActions());
        return dialog;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        currentWebView = new WebView(inflater.getContext());
        return super.createView(inflater, container);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    void initContent(Dialog dialog) {
        if (webInfo == null) {
            webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);
        }
        // the page server's pages get the SDK's locale and client id headers
        String url = webInfo.getUrl();
        String pageServerUrl = getPageServerUrl();
        if (url != null && pageServerUrl != null && url.startsWith(pageServerUrl)) {
            for (Map.Entry<String, String> header : getToyHeader().entrySet()) {
                webInfo.setHeader(header.getKey(), header.getValue());
            }
        }

        dialog.setContentView(R.layout.nxp_common_web);

        webViewContainer = dialog.findViewById(R.id.webViewContainer);
        if (currentWebView.getParent() == null) {
            webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        toolbar = (LinearLayout) dialog.findViewById(R.id.toolbar);
        titleTextView = (TextView) dialog.findViewById(R.id.title);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
        backButton = dialog.findViewById(R.id.backBtn);
        closeButton = dialog.findViewById(R.id.closeBtn);
        backButton.setVisibility(View.INVISIBLE);

        if (backButtonHidden) {
            backButton.setVisibility(View.GONE);
            backButton = null;
        }

        if (!webInfo.hasTitleBar()) {
            toolbar.setVisibility(View.GONE);
            toolbar = null;
        } else if (!getArguments().getBoolean(KEY_LEGACY_UI, false)) {
            currentWebView.setOnTouchListener(touchListener);
            toolbar.setOnTouchListener(toolbarTouchListener);
        }
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        for (NUIWebJavascriptInterface javascriptInterface : javascriptInterfaces) {
            webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
        }
    }

    /**
     * Adds an object to the pages' JavaScript under its name; it is added to every web view the
     * dialog opens, also when called before the dialog shows.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(NUIWebJavascriptInterface javascriptInterface) {
        javascriptInterfaces.add(javascriptInterface);
        if (webViewList != null) {
            for (WebView webView : webViewList) {
                webView.addJavascriptInterface(javascriptInterface, javascriptInterface.getName());
            }
        }
    }

    public void hideBackButton() {
        backButtonHidden = true;
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
            backButton = null;
        }
    }

    @Override
    public String getDialogName() {
        return TAG;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.title, R.id.backBtn);
    }
}
