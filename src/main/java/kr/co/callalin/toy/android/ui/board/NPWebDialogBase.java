/*
 * Hosts web pages in a full-screen dialog as a stack of WebViews. createView has the subclass
 * build its layout through initContent, which must leave webInfo and currentWebView set. It then
 * derives the completion URL, sets up the root WebView and loads the page with POST data or
 * headers. Windows that pages open through the chrome client are pushed by createWindow, and they
 * are popped by closeWindow or the back button. NPWebViewClient routes each navigation to scheme
 * actions, the toy openurl scheme, the WebView itself, or an external activity. onDismiss notifies
 * the close listener and sets didDismiss, which late JavaScript and file-picker callbacks check
 * before acting.
 */
package kr.co.callalin.toy.android.ui.board;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUIUIBackupUtil;
import com.callalin.platform.ui.web.legacy.NUIFileChooser;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class NPWebDialogBase extends NPDialogBase implements NXWebChromeClient.NXWebChromeClientDelegate, NXWebChromeClient.NXWebChromeClientContainerChecker {
	protected static final String TAG = "NPWebDialogBase";

	protected static final String KEY_WEB_INFO = "web_info";
	protected static final String KEY_TITLE = "title";
	protected static final String KEY_URL = "url";

	/**
	 * Page scripts reach the gallery bridge under this global name, for example by calling
	 * Android.open(popupId).
	 */
	private static final String GALLERY_INTERFACE_NAME = "Android";
	/**
	 * Page scripts reach NXPMetaInfoInterface under this name, for example by calling
	 * npaInfo.getMetaInfo().
	 */
	private static final String META_INFO_INTERFACE_NAME = "npaInfo";

	/**
	 * handleToyScheme lowercases only the URL before the prefix test, so this constant has to stay
	 * lowercase to match.
	 */
	private static final String TOY_WEBVIEW_SCHEME_OPEN_URL = "toy://webview/openurl?";

	protected LinearLayout toolbar = null;
	protected TextView titleTextView = null;
	protected ProgressBar progressBar;
	protected WebView currentWebView;
	protected FrameLayout webViewContainer;
	/**
	 * Works as a stack. Index 0 is the root view set up in createView, later entries are popups
	 * from createWindow, and the last entry is expected to be currentWebView because closeWindow
	 * removes the last element and then tears down currentWebView.
	 */
	protected ArrayList<WebView> webViewList;
	protected List<NXPSchemeAction> schemeActions;
	protected NPCloseListener closeListener;

	/**
	 * Holds the client made by the latest initWebView call. closeWindow casts it to
	 * NPWebViewClient, so an override of getWebViewClient has to return that type.
	 */
	private WebViewClient webViewClient;

	/**
	 * Set in onDismiss. The gallery bridge and the file-chooser callback check it so that
	 * callbacks arriving after close do nothing.
	 */
	protected boolean didDismiss = false;

	protected NXPWebInfo webInfo;

	protected NXToyLocaleManager localeManager;

	/**
	 * Holds the lowercased completion URL with its query removed, for example "X/Done?a=1" becomes
	 * "x/done". It stays null when webInfo has no completion URL, and then isCompletionUrl always
	 * returns false.
	 */
	private String completionUrl;

	/**
	 * Set by onReceivedError and never reset in this class. After any load error, onPageFinished
	 * no longer forces the view visible.
	 */
	private boolean webViewErrorFlag;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used by touchListener to measure a drag.
	 */
	private float mDownX;
	private float mDownY;

	/**
	 * Shows the toolbar on a mostly vertical drag of more than 10 pixels downward and hides it on
	 * a drag upward. For example, a press at y=500 and a move to y=480 with x changing by 5 gives
	 * a delta of -20, which is vertical and beyond the threshold, so showToolbar(false) runs. It
	 * always returns false so the WebView still receives the touch and scrolls.
	 */
	protected final View.OnTouchListener touchListener = (v, event) -> {
		if (toolbar == null) {
			return false;
		}

		boolean isVertical;
		final float minVerticalOffset = 10.f;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getRawY();
				mDownX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaYDistance = event.getRawY() - mDownY;
				float deltaXDistance = Math.abs(event.getRawX() - mDownX);
				isVertical = deltaXDistance < Math.abs(deltaYDistance);
				if (isVertical && Math.abs(deltaYDistance) > minVerticalOffset) {
					showToolbar(deltaYDistance > 0);
				}
				break;
		}
		return false;
	};

	/**
	 * Consumes every touch on the toolbar so the touch never reaches the views underneath.
	 */
	protected final View.OnTouchListener toolbarTouchListener = (view, motionEvent) -> {
		view.performClick();
		return true;
	};

	/**
	 * Reads currentWebView each time it runs, so it follows whichever view is current, and it
	 * reshows the toolbar once the page is scrolled back to the top. onDestroy and closeWindow
	 * remove it only below API 23 and only when a toolbar exists.
	 */
	@SuppressWarnings("deprecation")
	protected final ViewTreeObserver.OnScrollChangedListener oldScrollChangedListener = () -> {
		if (currentWebView.getScrollY() == 0) {
			showToolbar(true);
		}
	};

	@NonNull
	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		Dialog dialog = getDialog();

		// The list must exist before initWebView below appends the root view to it.
		webViewList = new ArrayList<>();

		localeManager = NXToyLocaleManager.getInstance();

		initContent(dialog);

		String completionUrl = webInfo.getCompletionUrl();
		if (completionUrl != null) {
			try {
				// Only the part before the first '?' is kept, so any query on the completion URL
				// is ignored when matching.
				this.completionUrl = completionUrl.split("[?]")[0].toLowerCase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registers the root view as list element 0 and makes it current before loadURL uses it.
		initWebView(currentWebView);
		loadURL(getURL());

		Window window = dialog.getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		setHeaderButtonClickListener();

		return getView();
	}

	/**
	 * Called from createView and again from onConfigurationChanged, so it has to be able to
	 * rebuild the layout a second time.
	 */
	abstract void initContent(Dialog dialog);

	/**
	 * Runs again after each rebuild because initContent may replace the header buttons. A null
	 * button is skipped.
	 */
	protected void setHeaderButtonClickListener() {
		if (backButton != null) {
			backButton.setOnClickListener(v -> onBackPressed());
		}

		if (closeButton != null) {
			closeButton.setOnClickListener(v -> dismiss());
		}
	}

	/**
	 * 특정 URL이 호출되었을 경우 웹뷰를 종료시키기 위한 로직을 포함함
	 *
	 * @param url - 현재의 url
	 * @return - 현재의 url이 종료를 위한 url인지 여부
	 */
	private boolean isCompletionUrl(String url) {
		if (NXStringUtil.isNull(url) || NXStringUtil.isNull(completionUrl)) {
			return false;
		}

		// Prefix match ignoring case, so the stored "x/done" also matches "X/Done/next?y=2".
		return url.toLowerCase().startsWith(completionUrl);
	}

	/**
	 * page 서버의 주소를 반환
	 *
	 * @return - page 서버의 url 문자열
	 */
	protected String getPageServerUrl() {
		return NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
	}

	@Override
	public void onBackPressed() {
		// The order matters here. A completion URL closes the whole dialog first, then the page
		// history is tried, then an open popup is closed, and only a root view with no history
		// dismisses. For example, a popup with no history and two list entries goes to closeWindow
		// and returns to the root.
		hideProgressbar();
		if (isCompletionUrl(currentWebView.getUrl())) {
			dismiss();
			return;
		}

		if (currentWebView.canGoBack()) {
			currentWebView.goBack();
		} else if (webViewList.size() > 1) {
			closeWindow();
		} else {
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// The listener is cleared after the call, so a repeated onDismiss does not report the
		// close twice.
		if (closeListener != null) {
			NXToyCloseResult closeResult = new NXToyCloseResult();
			closeResult.screenName = getDialogName();
			closeResult.requestTag = getRequestTag().getValue();
			closeListener.onClose(closeResult);
			closeListener = null;
		}

		didDismiss = true;
	}

	@Override
	public void onDestroy() {
		if (webViewList != null) {
			if (Build.VERSION.SDK_INT < 23 &&
					null != toolbar) {
				for (WebView webView : webViewList) {
					webView.getViewTreeObserver().removeOnScrollChangedListener(oldScrollChangedListener);
				}
			}

			// Starts at index 1, so only popup views from createWindow are detached and destroyed.
			// The root view is only cleared from the list.
			for (int i = 1; i < webViewList.size(); i++) {
				WebView popupWebView = webViewList.get(i);
				if (webViewContainer != null) {
					webViewContainer.removeView(popupWebView);
				}
				popupWebView.destroy();
			}

			webViewList.clear();
		}

		// The bridges are removed from whichever view is current at destroy time.
		if (currentWebView != null) {
			currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
			currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);
		}

		super.onDestroy();
	}

	protected void hideProgressbar() {
		if (null != progressBar) {
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void showProgressbar() {
		if (null != progressBar) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setCloseListener(NPCloseListener listener) {
		closeListener = listener;
	}

	protected void loadURL(String url) {
		ToyLog.dd("Web dialog load url. url:" + url);

		// Event pages always load with GET and the merged session headers. Otherwise POST data,
		// sent as UTF-8 bytes, takes precedence over the webInfo headers, which take precedence
		// over a plain load.
		if (webInfo.isEventWeb()) {
			currentWebView.loadUrl(url, getHeaders());
		} else {
			if (NXStringUtil.isNotNull(getPostData())) {
				currentWebView.postUrl(url, getPostData().getBytes(Charset.forName("UTF-8")));
			} else if (webInfo.getHeaders() != null && !webInfo.getHeaders().isEmpty()) {
				currentWebView.loadUrl(url, webInfo.getHeaders());
			} else {
				currentWebView.loadUrl(url);
			}
		}
	}

	protected String getURL() {
		if (webInfo == null) {
			return null;
		}
		return webInfo.getUrl();
	}

	protected String getPostData() {
		if (webInfo == null) {
			return null;
		}
		return webInfo.getPostData();
	}

	/**
	 * Returns null when webInfo is null. For event pages it puts the event headers into the map
	 * from webInfo, or into a new map if webInfo has none, and an event header replaces a header
	 * of the same name.
	 */
	protected Map<String, String> getHeaders() {
		if (webInfo == null) {
			return null;
		}

		Map<String, String> headers = webInfo.getHeaders();
		if (webInfo.isEventWeb()) {
			if (headers == null) {
				headers = new HashMap<>();
			}

			Map<String, String> eventToyHeaders = getEventToyHeader();
			for (Map.Entry<String, String> entry : eventToyHeaders.entrySet()) {
				headers.put(entry.getKey(), entry.getValue());
			}
		}
		return headers;
	}

	protected void setSchemeActions(List<NXPSchemeAction> schemeActions) {
		this.schemeActions = schemeActions;
	}

	protected WebViewClient getWebViewClient() {
		return new NPWebViewClient();
	}

	protected Map<String, String> getToyHeader() {
		Map<String, String> headers = new HashMap<>();

		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		// Underscores become hyphens, so a code like "ko_KR" is sent as "ko-KR".
		String localeCode = localeManager.getLocale().getLocaleCode().replace("_", "-");
		String clientId = NXToyCommonPreferenceController.getInstance().getServiceClientId();

		headers.put("x-toy-locale", localeCode);
		headers.put("x-toy-client-id", clientId);

		return headers;
	}

	/**
	 * Reads the current session for its values. Unlike getToyHeader, the language header keeps the
	 * locale code unchanged, and the os header looks like "Android_13".
	 */
	private Map<String, String> getEventToyHeader() {
		Map<String, String> headers = new HashMap<>();
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
		NXToySession session = NXToySessionManager.getInstance().getSession();

		headers.put("x-toy-npsn", session.getUserId());
		headers.put("x-toy-nptoken", session.getNptoken());
		headers.put("x-toy-npacode", session.getNpaCode());
		headers.put("x-toy-country", localeManager.getCountry().getCountryCode());
		headers.put("x-toy-language", localeManager.getLocale().getLocaleCode());
		headers.put("x-toy-os", "Android_" + Build.VERSION.RELEASE);
		return headers;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	protected void initWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		// With multiple windows supported, a page request for a new window goes to the chrome
		// client instead of replacing the current page.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		webView.addJavascriptInterface(new NXPGalleryInterface(this), GALLERY_INTERFACE_NAME);
		webView.addJavascriptInterface(new NXPMetaInfoInterface(), META_INFO_INTERFACE_NAME);

		webViewClient = getWebViewClient();
		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(new NXWebChromeClient(getActivity(), this));

		webViewList.add(webView);

		currentWebView = webView;
	}

	/**
	 * Does nothing when there is no current view or the script is null or empty. Otherwise it
	 * posts the script to the view's message queue so it runs on the UI thread, and the result is
	 * only logged.
	 */
	public void evaluateJavascript(@NonNull String script) {
		if (null == currentWebView) {
			return;
		}

		if (NXStringUtil.isNullOrEmpty(script)) {
			ToyLog.d("failed evaluate javascript. script is null.");
			return;
		}

		currentWebView.post(() -> currentWebView.evaluateJavascript(script, s -> ToyLog.d("evaluateJavascript resultCallback:" + s)));
	}

	@Override
	public WebView createWindow() {
		// initWebView pushes the new view and makes it current. The container is then emptied so
		// the popup is its only visible child.
		final WebView newWebView = new WebView(getActivity());
		initWebView(newWebView);
		newWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webViewContainer.removeAllViews();
		webViewContainer.addView(newWebView);
		webViewContainer.setVisibility(View.VISIBLE);

		return newWebView;
	}

	@Override
	public boolean didDismiss() {
		return didDismiss;
	}

	@Override
	public void closeWindow() {
		try {
			// Pops the last entry, which is expected to be currentWebView, before tearing that
			// view down. For example, with [root, p1, p2], p2 is blanked and destroyed and p1
			// becomes current and is re-added to the container. If the list becomes empty the
			// dialog dismisses, and any exception is only printed.
			webViewList.remove(webViewList.size() - 1);
			currentWebView.stopLoading();
			currentWebView.loadUrl("about:blank");
			currentWebView.clearCache(true);
			currentWebView.destroyDrawingCache();
			currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME);
			currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME);

			if (null != toolbar &&
					Build.VERSION.SDK_INT < 23) {
				currentWebView.getViewTreeObserver().removeOnScrollChangedListener(oldScrollChangedListener);
			}

			currentWebView.removeAllViews();
			webViewContainer.removeView(currentWebView);
			currentWebView.destroy();

			if (webViewList.size() > 0) {
				currentWebView = webViewList.get(webViewList.size() - 1);
				webViewContainer.addView(currentWebView);
				((NPWebViewClient) this.webViewClient).checkCanGoBack(currentWebView, currentWebView.getUrl());

				setTitle(currentWebView);

				showToolbar(true);
			} else {
				dismiss();
			}
			hideProgressbar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}

		// A null or empty list skips the rebuild entirely, leaving the current layout as it is.
		List<Integer> managedViewIdList = getManagedViewIdList();
		if (managedViewIdList == null || managedViewIdList.size() == 0) {
			return;
		}

		if (null != webViewContainer) {
			// Detaches the web views from the old container before initContent builds the new
			// layout.
			webViewContainer.removeAllViews();
		}

		// Saves the state of the managed views, rebuilds the layout, then writes the state back
		// into the new views.
		List<NUIUIBackupUtil.ViewData> backupDataList = NUIUIBackupUtil.backupViewDataFromDialog(dialog, managedViewIdList);
		initContent(dialog);
		NUIUIBackupUtil.restoreViewDataToDialog(dialog, backupDataList);

		setHeaderButtonClickListener();
	}


	public abstract String getDialogName();

	public abstract NXToyRequestTag getRequestTag();

	abstract List<Integer> getManagedViewIdList();

	/**
	 * Does nothing here. callGallery passes it the picked file path and the popupId given by the
	 * page.
	 */
	protected void uploadFile(String filePath, final String popupId) {
	}

	private void callGallery(final String popupId) {
		if (isNotRunningActivity()) {
			ToyLog.dd("Activity is not running!");
			return;
		}

		// The picker returns later, so the callback checks dismissal and activity state again
		// before uploading.
		NUIFileChooser.INSTANCE.show(getActivity(), null, "image/*", filePath -> {
					boolean activityFinished = isNotRunningActivity();
					if (didDismiss || activityFinished) {
						ToyLog.i(String.format("Cannot upload image(dialog dismissed: %s, activity finished: %s)", 
										(didDismiss ? "yes" : "no"), (activityFinished ? "yes" : "no"))
						);
						return;
					}
					
					uploadFile(filePath, popupId);
				}
		);
	}

	/**
	 * Holds its dialog through a WeakReference so the bridge, which the WebView keeps, does not
	 * keep the dialog alive. Its methods are called from script on a background WebView thread,
	 * not the UI thread.
	 */
	private static class NXPGalleryInterface {
		private WeakReference<NPWebDialogBase> ownerDialog;

		public NXPGalleryInterface(NPWebDialogBase ownerDialog) {
			this.ownerDialog = new WeakReference<>(ownerDialog);
		}

		@JavascriptInterface
		public void open(String popupId) {
			NPWebDialogBase dialogBase = ownerDialog.get();
			if (dialogBase == null) {
				ToyLog.dd("ownerDialog is null");
				return;
			}
			if (dialogBase.didDismiss) {
				ToyLog.dd("ownerDialog did dismiss");
				return;
			}

			dialogBase.callGallery(popupId);
		}
	}

	private static class NXPMetaInfoInterface {

		@JavascriptInterface
		public String getMetaInfo() {
			JSONObject json = new JSONObject();
			try {
				json.put("os", "Android " + Build.VERSION.RELEASE);
				json.put("device", Build.MODEL);
				json.put("sdk", "1.6.2");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json.toString();
		}
	}

	/**
	 * Only connect, host-lookup and unknown errors map to the network message. Any other code
	 * returns "", which makes onReceivedError show an alert instead of a toast.
	 */
	private String getWebViewClientErrorText(int errorCode) {
		String errorCodeText = "";
		switch (errorCode) {
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_UNKNOWN:
				errorCodeText = localeManager.getString(R.string.npres_check_network);
				break;
		}
		return errorCodeText;
	}

	private void setTitle(WebView view) {
		if (titleTextView == null) {
			return;
		}
		// A non-empty title from webInfo takes precedence over the page's own title.
		if (webInfo.getTitle() != null && webInfo.getTitle().length() > 0) {
			titleTextView.setText(webInfo.getTitle());
		} else {
			titleTextView.setText(view.getTitle());
		}
	}

	public class NPWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ToyLog.dd("onPageStarted(). url :" + url);
			// The back button stays hidden while the page loads, until checkCanGoBack in
			// onPageFinished decides its state.
			if (backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			}

			showToolbar(true);

			if (!isNotRunningActivity()) {
				showProgressbar();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ToyLog.dd("onPageFinished(). url : " + url + " progress: " + view.getProgress());

			hideProgressbar();
			setTitle(view);
			checkCanGoBack(view, url);

			if (!webViewErrorFlag) {
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);

			// Both overloads pass the URL to overrideUrlLoading. A true result stops the WebView
			// from loading the URL itself.
			return overrideUrlLoading(url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();
			ToyLog.dd("shouldOverrideUrlLoading(). url :" + url);

			return overrideUrlLoading(url);
		}

		private boolean overrideUrlLoading(String url) {
			// Registered scheme actions are checked first, then the toy openurl scheme, then http
			// and https (matched by the "http" prefix) and about:blank, which load inside the
			// WebView.
			if (handleURLScheme(url)) {
				return true;
			}

			if (handleToyScheme(url)) {
				return true;
			}

			if (url.startsWith("http") || url.startsWith("about:blank")) {
				return false;
			}

			if (url.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					if (intent != null) {
						// Clearing the component and selector and adding CATEGORY_BROWSABLE limits
						// the parsed intent to browsable activities found by normal resolution.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						ResolveInfo info = getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
						if (info != null) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							// When no activity resolves, the fallback URL opens in a browser.
							// Without one, the store page for the target package opens, and with
							// no package the WebView is left to handle the URL.
							if (intent.hasExtra("browser_fallback_url")) {
								String fallbackUrl = intent.getStringExtra("browser_fallback_url");
								Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
								startActivity(fallbackIntent);
							} else {
								String packageName = intent.getPackage();
								if (packageName == null) {
									return false;
								}
								Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
								marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(marketIntent);
							}
						}
					}

				} catch (URISyntaxException e) {
					ToyLog.d("parseUri exception:" + e.getMessage());
				} catch (Exception e) {
					ToyLog.d("startActivity exception:" + e.getMessage());
				}
			} else {
				// Any other scheme, such as mailto:, is handed to an external activity.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} catch (Exception e) {
					ToyLog.d("startActivity exception:" + e.getMessage());
				}
			}

			// Returned even when starting the activity failed, so the WebView does not try to load
			// these URLs.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			hideProgressbar();

			ToyLog.e("onReceivedError. errorCode " + errorCode + " description " + description + " url " + failingUrl);

			webViewErrorFlag = true;

			if (isNotRunningActivity()) {
				ToyLog.dd("Activity is not running!");
				return;
			}

			// Network-type errors show a short toast. Any other error shows an alert with the
			// WebView's description, and its confirm button dismisses the whole dialog.
			String errorText = getWebViewClientErrorText(errorCode);

			if (NXStringUtil.isNotNull(errorText)) {
				NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
			} else {
				NUIAlertDialog alertDialog = new NUIAlertDialog(getActivity());
				alertDialog.setMessage(description);
				alertDialog.setPositiveButton(localeManager.getString(R.string.confirm), new NUIClickListener() {
					@Override
					protected void onSwallowClick(View v) {
						dismiss();
					}
				});
				alertDialog.create();
				alertDialog.show();
			}
		}

		private boolean handleURLScheme(String url) {
			if (schemeActions == null || schemeActions.isEmpty() || NXStringUtil.isNull(url)) {
				return false;
			}

			String scheme;
			NXPWebSchemeActionListener action;
			// The first scheme that matches as a case-insensitive prefix and has a listener
			// handles the URL. A match with a null listener is skipped. The data is the text
			// between the first and second '?', so "a?b?c" yields "b", and a URL without '?'
			// yields "".
			for (NXPSchemeAction schemeAction : schemeActions) {
				scheme = schemeAction.getScheme();
				action = schemeAction.getSchemeActionListener();

				if (NXStringUtil.isNull(scheme) || !url.toLowerCase().startsWith(scheme.toLowerCase())) {
					continue;
				}

				if (action != null) {
					String data = "";

					String str[] = url.split("\\?");
					if (str.length >= 2) {
						data = str[1];
					}

					ToyLog.d("Call scheme : " + scheme + " / data : " + data + " / action : " + action);

					action.actionPerformed(scheme, data);
					return true;
				}
			}

			return false;
		}

		private boolean handleToyScheme(String url) {
			if (NXStringUtil.isNullOrBlank(url)) {
				return false;
			}

			// A matching URL counts as handled even if handleToyOpenUrlScheme opens nothing, so
			// the WebView never loads it.
			if (url.toLowerCase().startsWith(TOY_WEBVIEW_SCHEME_OPEN_URL)) {
				handleToyOpenUrlScheme(url);
				return true;
			}

			return false;
		}

		private void handleToyOpenUrlScheme(String url) {
			String openUrl;
			try {
				Uri uri = Uri.parse(url);

				openUrl = uri.getQueryParameter("url");
				if (NXStringUtil.isNullOrBlank(openUrl)) {
					// 필수값
					return;
				}

				openUrl = URLDecoder.decode(openUrl, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void checkCanGoBack(WebView view, String url) {
			if (backButton == null) {
				return;
			}

			// On a completion URL the button is hidden, because back there would dismiss the
			// dialog. While a popup is open it is shown even without history, since back closes
			// the popup.
			if (isCompletionUrl(url)) {
				backButton.setVisibility(View.INVISIBLE);

			} else {
				if (webViewList.size() > 1) {
					backButton.setVisibility(View.VISIBLE);

				} else {
					if (view.canGoBack()) {
						backButton.setVisibility(View.VISIBLE);
					} else {
						backButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}

	protected void showToolbar(boolean show) {
		if (toolbar == null) {
			return;
		}

		if (show) {
			toolbar.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the toolbar's space in the layout, so the content
			// does not shift when it hides.
			toolbar.setVisibility(View.INVISIBLE);
		}
	}
}
