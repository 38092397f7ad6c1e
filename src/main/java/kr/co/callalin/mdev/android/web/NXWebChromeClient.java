package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;

import java.lang.ref.WeakReference;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Chrome client of the legacy web dialogs: window.open and window.close go to the delegate (the
 * dialog keeps a stack of web views), and alert() shows the SDK's alert dialog unless the dialog
 * was dismissed.
 */
public class NXWebChromeClient extends WebChromeClient {
    private final WeakReference<Activity> activityRef;
    private final NXWebChromeClientDelegate delegate;

    public NXWebChromeClient(Activity activity, NXWebChromeClientDelegate delegate) {
        this.activityRef = new WeakReference<>(activity);
        this.delegate = delegate;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = delegate == null ? null : delegate.createWindow();
        if (newWebView == null) {
            return false;
        }
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.closeWindow();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()
                || (delegate instanceof NXWebChromeClientContainerChecker
                && ((NXWebChromeClientContainerChecker) delegate).didDismiss())) {
            ToyLog.d("jsAlert ignored. url:" + url);
            result.confirm();
            return true;
        }

        NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(NXToyLocaleManager.getInstance(activity).getString(R.string.confirm), new NUIClickListener() {
            @Override
            protected void onSwallowClick(android.view.View v) {
                result.confirm();
            }
        });
        alertDialog.setOnCancelListener(dialog -> result.confirm());
        alertDialog.create();
        alertDialog.show();
        return true;
    }

    public interface NXWebChromeClientDelegate {
        WebView createWindow();

        void closeWindow();
    }

    public interface NXWebChromeClientContainerChecker {
        boolean didDismiss();
    }
}
