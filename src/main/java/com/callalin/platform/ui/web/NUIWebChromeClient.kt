/*
 * Adapts WebView browser-chrome events for an activity that is held only weakly. File picks go
 * through NUIFileChooser and come back as a single URI. New windows, closed windows and fullscreen
 * custom views are forwarded to the delegate. JavaScript alert and confirm prompts are shown as
 * NUIAlertDialog popups. File picks, alerts and confirms first fetch the activity from the weak
 * reference; if it is gone or finishing, they answer at once, so the page's callback is not left
 * waiting. The delegate and fileChooserPermissionTitle are plain fields read when an event
 * arrives, so they must be assigned before the events they serve.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callalin.core.toylog.ToyLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.legacy.NUIFileChooser
import com.callalin.platform.ui.web.legacy.interfaces.NUIFileChooserListener
import java.lang.ref.WeakReference

internal open class NUIWebChromeClient constructor(activity: Activity) : WebChromeClient() {
    /**
     * Receives window and custom-view events. When it is null, onCreateWindow returns false and
     * the other forwards do nothing. onJsAlert also checks whether it is a
     * NUIWebChromeClientContainerChecker.
     */
    var delegate: NUIWebChromeClientDelegate? = null
    /**
     * Passed unchanged to NUIFileChooser.show as the permission title on every file pick,
     * including when it is null.
     */
    var fileChooserPermissionTitle: String? = null

    /**
     * Holds the activity weakly so this client does not keep it alive. onShowFileChooser,
     * onJsAlert and onJsConfirm read it with get() and treat a cleared reference like a finishing
     * activity.
     */
    private val weakActivity: WeakReference<Activity> by lazy {
        WeakReference<Activity>(activity)
    }

    override fun onShowFileChooser(
        webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val activity = weakActivity.get()

        // Returning false tells WebView that no chooser is shown, so filePathCallback is not
        // called on this path.
        if (null == activity || activity.isFinishing) {
            return false
        }

        showFileChooser(activity, fileChooserParams.acceptTypes.joinToString(" "), object : NUIFileChooserListener {
            override fun onReceiveResult(result: String?) {
                var uris: Array<Uri>? = null

                // A null or empty result is passed on as null, which WebView treats as a cancelled
                // pick. Any other result is parsed into a one-element array.
                if (null != result && result.isNotEmpty()) {
                    uris = arrayOf(Uri.parse(result))
                }

                filePathCallback.onReceiveValue(uris)
            }
        })
        // True means this client has taken over filePathCallback, which the listener resolves
        // later.
        return true
    }

    private fun showFileChooser(activity: Activity, acceptType: String, listener: NUIFileChooserListener) {
        NUIFileChooser.show(activity, fileChooserPermissionTitle, acceptType, listener)
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // If the delegate supplies a window, its inner webView is placed in the transport carried
        // by resultMsg and the message is sent, so WebView binds the popup to it; the inner return
        // true leaves onCreateWindow directly. A null delegate or a null window gives false, which
        // refuses the popup.
        return delegate?.createWindow()?.let {
            (resultMsg.obj as WebView.WebViewTransport).webView = it.webView
            resultMsg.sendToTarget()
            return true
        } ?: false
    }

    override fun onCloseWindow(window: WebView) {
        delegate?.closeWindow()
    }

    /**
     * Remembered so that onHideCustomView can pass the same view and callback back to the
     * delegate.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
        customView = view
        customViewCallback = callback
        delegate?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        // Forwards only while a custom view is showing. Both fields are cleared either way, so a
        // repeated hide sends nothing.
        customView?.let { delegate?.onHideCustomView(it, customViewCallback) }
        customView = null
        customViewCallback = null
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        ToyLog.dd("jsAlert view:$view, url:$url, message:$message")
        val activity = weakActivity.get()

        // Without a usable activity the alert is confirmed at once, so the page's script is not
        // left blocked.
        if (null == activity || activity.isFinishing) {
            result.confirm()
            return true
        }

        when (delegate) {
            is NUIWebChromeClientContainerChecker -> {
                // Once the container reports it was dismissed, no dialog is built and the alert is
                // confirmed silently.
                if ((delegate as NUIWebChromeClientContainerChecker).didDismiss()) {
                    ToyLog.d("jsAlert popup ignored. url:$url, message:$message")
                    result.confirm()
                    return true
                }
            }

            else -> {
                // pass through
            }
        }

        val builder = NUIAlertDialog(activity)
        builder.setMessage(message)
        builder.setPositiveButton(
            NUILocaleManager.getString(activity.applicationContext, R.string.confirm),
            object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    result.confirm()
                }
            })
        // Cancelling with back or an outside touch also confirms, since an alert has only one
        // outcome.
        builder.setOnCancelListener {
            result.confirm()
        }
        builder.create()
        builder.show()

        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val activity = weakActivity.get()

        // Without a usable activity the confirm resolves as cancel, so the script sees false.
        if (null == activity || activity.isFinishing) {
            result.cancel()
            return true
        }

        val builder = NUIAlertDialog(activity)
        builder.setMessage(message)
        builder.setPositiveButton(
            NUILocaleManager.getString(activity.applicationContext, R.string.yes),
            object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    result.confirm()
                }
            })
        builder.setNegativeButton(
            NUILocaleManager.getString(activity.applicationContext, R.string.no),
            object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    result.cancel()
                }
            })
        // Cancelling the dialog counts as choosing no, the same as the negative button.
        builder.setOnCancelListener {
            result.cancel()
        }
        builder.create()
        builder.show()
        return true
    }
}
