/*
 * Shows a web page inside a dialog by loading the URL given to newInstance into a WebView built at
 * runtime and added to the layout's container. Every load carries a locale request header from
 * getToyExtraHeader, including the first load and each link the page follows. The inner
 * WebViewClient manages the shared webViewErrorFlag. onPageStarted clears it and shows progress,
 * onReceivedError sets it and hides the page, and onPageFinished shows the page only if the flag
 * is still clear. Back presses step through the WebView history before they close the dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUIThemeUtils;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailWebDialog extends NPDialogBase {
	public static final String TAG = "NPEmailWebDialog";
	public static final String KEY_URL = "url";
	
	private NPLocalizedStringWrapper stringWrapper;
	
	private FrameLayout webViewContainer;
	private WebView webView;
	
	//WebView Error Flag 
	private boolean webViewErrorFlag;
	
	/**
	 * Builds a new map on each call with one header holding the stored locale, with underscores
	 * turned into hyphens, so ko_KR is sent as ko-KR.
	 */
	private Map<String,String> getToyExtraHeader(){
        
		Map<String,String> extraHeader = new HashMap<>();
		
        extraHeader.put("x-toy-locale",NXToyCommonPreferenceController.getInstance().getLocale().replace("_", "-"));
        
        return extraHeader;
    }
	
	/**
	 * Set on the WebView in initView. Its callbacks share webViewErrorFlag, so the order started,
	 * error, finished decides whether the page becomes visible.
	 */
	public class NXPWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        	super.onReceivedError(view, errorCode, description, failingUrl);

        	Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
        	
        	// The flag stays set until the next onPageStarted, which stops onPageFinished from
        	// showing the hidden page for this load.
        	webViewErrorFlag = true;
			view.setVisibility(View.GONE);
			String errorText = getWebViewClientErrorText(errorCode);

			// Network-type codes get a short toast. Otherwise an alert shows the WebView's own
			// description, and its confirm button calls dismiss().
			if(NXStringUtil.isNotNull(errorText)) {
				NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
			} else {
				NUIAlertDialog dialog = new NUIAlertDialog(getActivity());
				dialog.setMessage(description);
				dialog.setPositiveButton(stringWrapper.getString(R.string.confirm), new NUIClickListener() {

					@Override
					protected void onSwallowClick(View v) {
						dismiss();
					}
				});
				dialog.create();
				dialog.show();
			}
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	dismissProgressDialog();

			closeButton.setVisibility(View.VISIBLE);
			checkCanGoBack(view);

        	if (!webViewErrorFlag) {
				view.setVisibility(View.VISIBLE);
			}
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reset here because each new load, including a back navigation, starts with no error.
			webViewErrorFlag = false;
			// Both buttons stay hidden while loading. onPageFinished shows close again and sets
			// back from the history.
			closeButton.setVisibility(View.INVISIBLE);
			if(backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			}
            showProgressDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loads the link itself so the locale header goes with it. Returning true stops the
            // WebView from loading the link a second time without the header.
            webView.loadUrl(url, getToyExtraHeader());
            
            return true;
        }

		/**
		 * The back button shows while the page has history to go back to.
		 */
		private void checkCanGoBack(WebView view) {
			if (backButton != null) {
				backButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.INVISIBLE);
			}
		}
    }
	
	/**
	 * Maps the three connection-type error codes to the localized network message. Any other code
	 * returns an empty string, and the caller's isNotNull check then chooses between the toast and
	 * the alert.
	 */
	protected String getWebViewClientErrorText(int errorCode) {
		switch (errorCode) {
		case WebViewClient.ERROR_CONNECT:
		case WebViewClient.ERROR_HOST_LOOKUP:
		case WebViewClient.ERROR_UNKNOWN:
			return stringWrapper.getString(R.string.npres_check_network);
		default:
			return "";
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(Dialog dialog)
	{
		// The content view must be set first because the findViewById calls below look up views
		// inside it.
		dialog.setContentView(R.layout.nui_common_web_legacy);

		webView = new WebView(getActivity());

		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new NXPWebViewClient());
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + " GSSDK-Android/1.6.14");
		webViewContainer = dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		backButton = dialog.findViewById(R.id.backBtn);
		backButton.setOnClickListener(new NUIClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		closeButton = dialog.findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(new NUIClickListener() {
			@Override
			public void onSwallowClick(View v) {
				dismiss();
			}
		});
	}

	//---------------------------------------------------------------------------------
	// Construction
	//---------------------------------------------------------------------------------
	public static NPEmailWebDialog newInstance(Activity activity,final String url) {
		NPEmailWebDialog dialog = new NPEmailWebDialog();
		Bundle args = new Bundle();
		// The theme goes into the arguments under android:theme and the URL under KEY_URL, which
		// createView reads back.
		args.putInt("android:theme" ,  NPDialogBase.getToyDefaultTheme(activity));
		args.putString(KEY_URL, url);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
		// initView runs first so webView exists before loadUrl below. stringWrapper is created
		// before the first load so the error callbacks can use it.
		initView(getDialog());
		stringWrapper = new NPLocalizedStringWrapper(getActivity());

		String url = getArguments().getString(KEY_URL);
		
		progressDialog.show();
		// The URL goes through NUIThemeUtils.toCurrentColorSystemUrl, and this first load also
		// carries the locale header.
		webView.loadUrl(NUIThemeUtils.toCurrentColorSystemUrl(url, getActivity()), getToyExtraHeader());
		
		return getView();
	}

	@Override
	public void onBackPressed(){
		// Back presses are ignored while the progress dialog shows. After that they go back in the
		// WebView history, and they close the dialog only when there is no history left.
		if(progressDialog != null && progressDialog.isShowing())
		{
			return;
		}
		
		if(webView.canGoBack()){
			
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
}
