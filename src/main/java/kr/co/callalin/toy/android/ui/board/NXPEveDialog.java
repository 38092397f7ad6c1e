/*
 * Shows an event page in a full-screen, transparent, undimmed WebView dialog and reports how the
 * page was closed to an NXPEveListener. Page requests are answered from the app's external files
 * directory through a WebViewAssetLoader. Page scripts call into the dialog through an
 * NXPEveInterface bridge built with this dialog and the eveInfo held when initWebView runs, so
 * setEveInfo has to be called before then. Most results pass through invokeEveResult, which does
 * nothing while no listener is set. openLink always dismisses the dialog first and then acts on
 * the link type: it returns metadata, starts an outside activity, opens another web dialog or
 * opens the community. The community callbacks also report through the same listener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.webkit.WebViewAssetLoader;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.community.NUICommunity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.community.NPCommunity;
import kr.co.callalin.npaccount.eve.ExternalStoragePathHandler;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Adds the event-page behaviour on top of NPWebDialogBase, which owns currentWebView, webInfo,
 * webViewContainer and the locale and context fields used here.
 */
public class NXPEveDialog extends NPWebDialogBase {

    public static final String TAG = "NXPEveDialog";

    /**
     * Page scripts reach the bridge under this name, and onDestroy removes it under the same name.
     */
    private static final String EVE_INTERFACE_NAME = "Eve";

    private NXPEveListener eveListener;
    private NXPEveInfo eveInfo;
    /**
     * Stays null until initWebView builds it; while it is null, shouldInterceptRequest falls back
     * to the default handling.
     */
    private WebViewAssetLoader webViewAssetLoader;

    /**
     * Captured in createView from getActivity(); alerts, link launching, cutout queries and
     * onResume all depend on it being set there.
     */
    private Activity mainActivity;

    /**
     * initContent reads the web info back from these arguments under the same "web_info" key, and
     * an absent key decodes as "{}".
     */
    public static NXPEveDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPEveDialog dialog = new NXPEveDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.NotUsedRequestTag;
    }

    /**
     * currentWebView is created here, before super.createView, so that initContent can add it to
     * the layout's container.
     */
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        //eveview는 webView를 dialog container에 담아, dialog를 큰 범위에 꽉차게 만들어야 함.
        currentWebView = new WebView(inflater.getContext());
        // With the background transparent and the dim amount at zero, the window under the dialog
        // shows through any part of the page that draws nothing.
        currentWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings =  currentWebView.getSettings();
        // Fixing text zoom at 100 percent keeps the page's text size independent of the device's
        // font-size setting.
        webSettings.setTextZoom(100);

        currentWebView.setSystemUiVisibility(getEveSystemVisibility());

        currentWebView.setVerticalScrollBarEnabled(false);
        currentWebView.setHorizontalScrollBarEnabled(false);

        mainActivity = getActivity();

        return super.createView(inflater, container);
    }

    @Override
    public void initContent(Dialog dialog) {
        // The layout has to contain webViewContainer, because the WebView is added to that view
        // further down.
        dialog.setContentView(R.layout.nxp_eve_light);

        // no dim behind the dialog
        dialog.getWindow().setDimAmount(0.0f);

        //dialog가 floating Activity 에 맞게 full로 그려지도록
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);
        webViewContainer = (FrameLayout)dialog.findViewById(R.id.webViewContainer);
        // MATCH_PARENT on both axes makes the WebView fill the container, so the page covers the
        // whole dialog.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        // The bridge takes the eveInfo reference as it is at this moment; a later setEveInfo call
        // does not reach it.
        currentWebView.addJavascriptInterface(new NXPEveInterface(this, eveInfo), EVE_INTERFACE_NAME);

        //localresources.nexon 도메인 요청을 외부 저장소의 앱 파일로 응답한다.
        // The domain is set first: each path handler takes the domain the builder has when it is added.
        webViewAssetLoader = new WebViewAssetLoader.Builder()
                .setDomain("localresources.nexon")
                .addPathHandler("/", new ExternalStoragePathHandler(applicationContext.getExternalFilesDir(null)))
                .build();

        // Replaces the chrome client so that page alert() calls appear as a native NUIAlertDialog,
        // not as the WebView's own dialog.
        webView.setWebChromeClient(new NXWebChromeClient(mainActivity, this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                NUIAlertDialog alertDialog = new NUIAlertDialog(mainActivity);
                alertDialog.setMessage(message);
                alertDialog.hideSoftNavigation();

                alertDialog.setPositiveButton(localeManager.getString(R.string.confirm), new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(@NonNull View v) {
                        result.confirm();
                    }
                });
                // Cancelling also confirms, so the page's alert() returns however the dialog is
                // closed; an alert result left unanswered keeps the page waiting.
                alertDialog.setOnCancelListener(dialog -> result.confirm());
                alertDialog.create();
                alertDialog.show();
                // Returning true tells WebView that the alert is handled here, so it shows no
                // default alert of its own.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // Immersive flags go on both the dialog's root view and the activity's decor view, and
        // both are set again on every resume before the base class runs.
        currentWebView.getRootView().setSystemUiVisibility(getEveSystemVisibility());
        //activity에서도 full hide 시행
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(getEveSystemVisibility());

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        //EVE 페이지에서 더이상 다른 페이지로 이동하지 않을때, 취소 되었다고 추측한다.
        if (!currentWebView.canGoBack()) {
            // Reports SUCCESS with link type NONE and empty messages, and only when the WebView
            // has no history entry to go back to.
            invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "",
                    NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        }

        // The base back handling still runs after the result is reported.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {

        if (currentWebView != null) {
            // The bridge is removed before the WebView is destroyed; the null check covers a
            // dialog whose view was never created.
            currentWebView.removeJavascriptInterface(EVE_INTERFACE_NAME);
            currentWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String url) {
                ToyLog.e("onReceivedError errorCode:" +errorCode+", description:"+ description+ ", url:"+ url);
                // On a load error the dialog is dismissed first. It then reports EVE_PAGE_FAILED,
                // with the localized network message as errorMsg and WebView's description as
                // errorDetail, and shows the same message as a toast.
                dismiss();

                final String errorMessage = localeManager.getString(R.string.npres_check_network);

                invokeEveResult(NXToyErrorCode.EVE_PAGE_FAILED.getCode(), errorMessage, description,
                        NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());

                NXToastUtil.show(applicationContext, errorMessage, Toast.LENGTH_SHORT);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                //여기서 eve html file을 읽는다.
                if (webViewAssetLoader != null && request != null)
                    return webViewAssetLoader.shouldInterceptRequest(request.getUrl());

                return super.shouldInterceptRequest(view, request);
            }
        };
    }

    public void setEveListener(NXPEveListener eveListener) {
        this.eveListener = eveListener;
    }

    public void setEveInfo(NXPEveInfo eveInfo) {
        this.eveInfo = eveInfo;
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(
                R.id.webViewContainer
        );
    }

    /**
     * Builds a result from the three error fields and sets its link type, for example SUCCESS with
     * link type NONE when the user backs out.
     */
    public void invokeEveResult(int errorCode, String errorMsg, String errorDetail, int linkType) {
        if (eveListener == null)
            return;

        NXPEveResult nxpEveResult = new NXPEveResult(errorCode, errorMsg, errorDetail);
        nxpEveResult.result.linkType = linkType;
        eveListener.onResult(nxpEveResult);
    }

    @Override
    public void evaluateJavascript(@NonNull final String script) {
        ToyLog.dd("Eve evaluateJavascript:" + script );
        // The call is posted to the WebView's thread so it can be made from threads other than the
        // UI thread, which WebView.evaluateJavascript requires.
        currentWebView.post(new Runnable() {
            @Override
            public void run() {
                NXPEveDialog.super.evaluateJavascript(script);
            }
        });
    }

    /**
     * Returns the safe insets in dp under the keys top, bottom, right and left. Every value is 0
     * below API 28, when there is no cutout, or when the window does not use SHORT_EDGES cutout
     * mode.
     */
    public HashMap<String, Integer> getDisplayCutOut() {
        if(Build.VERSION.SDK_INT < 28){
            return makeDisplayCutOutMap(0, 0,0,0);
        }
        DisplayCutout displayCutout = mainActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if (displayCutout == null || mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            return makeDisplayCutOutMap(0,0,0,0);
        }

        // Pixels are divided by density and truncated, for example a 96 px top inset at density
        // 3.0 gives 32, and 80 px at 2.75 gives 29.
        float density = mainActivity.getWindow().getDecorView().getResources().getDisplayMetrics().density;

        return makeDisplayCutOutMap(
                (int) (displayCutout.getSafeInsetTop()/ density),
                (int) (displayCutout.getSafeInsetBottom()/ density),
                (int) (displayCutout.getSafeInsetRight()/ density),
                (int) (displayCutout.getSafeInsetLeft()/ density));
    }

    private static final String DISPLAY_CUT_OUT_TOP = "top";
    private static final String DISPLAY_CUT_OUT_BOTTOM = "bottom";
    private static final String DISPLAY_CUT_OUT_RIGHT = "right";
    private static final String DISPLAY_CUT_OUT_LEFT = "left";

    /**
     * Arguments come in the order top, bottom, right, left, which is the order getDisplayCutOut
     * passes them.
     */
    private HashMap<String, Integer> makeDisplayCutOutMap(int top, int bottom, int right, int left){
        HashMap<String, Integer> displayCutOut = new HashMap<>();

        displayCutOut.put(DISPLAY_CUT_OUT_TOP, top);
        displayCutOut.put(DISPLAY_CUT_OUT_BOTTOM, bottom);
        displayCutOut.put(DISPLAY_CUT_OUT_RIGHT, right);
        displayCutOut.put(DISPLAY_CUT_OUT_LEFT, left);

        return displayCutOut;
    }

    /**
     * An empty or null message falls back to nxpEveResult.errorText, so nxpEveResult must not be
     * null. With closeEve set, the dialog is dismissed before the alert opens, and the result is
     * reported once the alert is confirmed or cancelled.
     */
    public void showAlertDialog(@Nullable String alertMessage, final NXPEveResult nxpEveResult, boolean closeEve) {
        if (NXStringUtil.isNullOrEmpty(alertMessage))
            alertMessage = nxpEveResult.errorText;

        if (closeEve) {
            dismiss();
        }

        NUIAlertDialog alertDialog = new NUIAlertDialog(mainActivity);
        alertDialog.setMessage(alertMessage);
        alertDialog.hideSoftNavigation();
        alertDialog.setPositiveButton(localeManager.getString(R.string.confirm), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // errorDetail is always sent as an empty string here, whatever the original result
                // held.
                invokeEveResult(nxpEveResult.errorCode, nxpEveResult.errorText, "",
                        nxpEveResult.result.linkType);
            }
        });
        alertDialog.setOnCancelListener(dialog -> {
            invokeEveResult(nxpEveResult.errorCode, nxpEveResult.errorText, "",
                    nxpEveResult.result.linkType);
        });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * After a community banner click, the listener receives the banner metadata with link type
     * COMMUNITY. The listener is then cleared, so later invokeEveResult calls, such as the one
     * from communityCloseListener, report nothing.
     */
    private final NPBannerClickListener communityBannerClickListener = meta -> {
        if (eveListener == null) return;
        NXPEveResult nxpEveResult = new NXPEveResult();
        nxpEveResult.result.meta = meta;
        nxpEveResult.result.linkType = NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue();
        eveListener.onResult(nxpEveResult);
        eveListener = null;
    };

    //community 닫을시 결과를 전달한다
    private final NPCloseListener communityCloseListener = result ->
            invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "",
                    NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());

    //community 실패시 오류에 맞는 처리 후 결과를 전달한다
    private final NPListener communityFailedListener = result -> {
        // A restricted-country error is reported at once. An invalid-parameter error is reported
        // only after the coming-soon popup closes, and any other error only after the unavailable
        // popup closes.
        if (result.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
            invokeEveResult(result.errorCode, result.errorText, result.errorDetail,
                    NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
        } else if (result.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()) {
            NUICommunity.Companion.showComingSoonPopup(mainActivity, () -> {
                invokeEveResult(result.errorCode, result.errorText, result.errorDetail,
                        NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                // The popup callbacks are Kotlin functions returning Unit, so the Java lambdas
                // have to return Unit.INSTANCE.
                return Unit.INSTANCE;
            });
        } else {
            NUICommunity.Companion.showUnavailablePopup(mainActivity, () -> {
                invokeEveResult(result.errorCode, result.errorText, result.errorDetail,
                        NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                return Unit.INSTANCE;
            });
        }
    };

    /**
     * Every path, NONE included, dismisses the dialog first. bannerClkLink is dereferenced for
     * every type except NONE and default.
     */
    public void openLink(final NXPEveLinkInfo.NXPEveLinkType linkType, NXPEveLinkInfo bannerClkLink) {
        dismiss();

        switch (linkType) {
            case META:
            case META_PURCHASED: {
                if (eveListener == null) return;
                NXPEveResult nxpEveResult = new NXPEveResult();
                nxpEveResult.result.linkType = linkType.getValue();
                nxpEveResult.result.meta = bannerClkLink.meta;
                // The product id is copied only for META_PURCHASED; plain META carries only the
                // metadata.
                if (linkType.equals(NXPEveLinkInfo.NXPEveLinkType.META_PURCHASED)) {
                    nxpEveResult.result.pid = bannerClkLink.pid;
                }
                eveListener.onResult(nxpEveResult);
            }
            break;

            case URL_BROWSER: {
                // The SUCCESS result is sent before the browser starts; a failure to start it is
                // only logged.
                invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "",
                        linkType.getValue());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerClkLink.url));
                // FLAG_ACTIVITY_NEW_TASK starts the browser as a separate task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("exception :" + e);
                }
            }
            break;
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED: {
                //해당 스키마로 진입 실패시에도 eve를 닫는다
                invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "",
                        linkType.getValue());

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerClkLink.urlScheme));
                    // Only ActivityNotFoundException is caught for scheme links.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    ToyLog.d(e.getMessage());
                }
            }
            break;
            case URL_WEBVIEW: {
                NXPWebInfo webInfo = new NXPWebInfo(bannerClkLink.url);
                webInfo.setTitleBar(false);
                webInfo.setEventWeb(true);

                // The page opens as an event web view with no title bar. The result for this link,
                // carrying only the link type, is sent from the showWeb callback, not from this
                // method.
                NXBoardManager.getInstance().showWeb(mainActivity, webInfo, result -> {
                    if (eveListener == null)
                        return;

                    NXPEveResult nxpEveResult = new NXPEveResult();
                    nxpEveResult.result.linkType = linkType.getValue();

                    eveListener.onResult(nxpEveResult);
                });
            }
            break;
            case COMMUNITY:
                // A threadID of 0 opens the community without metadata; any other value is passed
                // as the "threadId" entry, in string form.
                if (bannerClkLink.threadID == 0) {
                    NPCommunity.Companion.showCommunity(mainActivity,
                            communityBannerClickListener,
                            communityCloseListener,
                            communityFailedListener);
                } else {
                    Map<String, String> metaData = new HashMap<>();
                    metaData.put("threadId", String.valueOf(bannerClkLink.threadID));
                    NPCommunity.Companion.showCommunity(mainActivity,
                            metaData,
                            communityBannerClickListener,
                            communityCloseListener,
                            communityFailedListener);
                }
                break;
            case NONE:
            default:
                break;
        }
    }

    /**
     * Hides the status and navigation bars and lays the content out behind them; with sticky
     * immersive mode, a swipe shows the bars only for a short time.
     */
    private int getEveSystemVisibility() {
        //status bar, real notch, bottom navigation 모두 투명하고 접근 시 작동되도록
        return View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    @Override
    public String getDialogName() {
        return "eve";
    }
}
