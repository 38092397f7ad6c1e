/*
 * Wraps an Android WebView in a FrameLayout and stacks a progress bar above it. Construction
 * configures the WebView through initWebView, which uses the webViewClient and chromeClient
 * properties; their setters push any later replacement onto the WebView. Pages load through load,
 * which stores the request on the current webViewClient before calling loadUrl. JavaScript
 * interfaces are recorded in a list and also registered on the WebView, and most other methods
 * forward straight to the WebView.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

open class NUIWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null until the WebView has started loading a page.
     */
    val url: String?
        get() = webView.url

    // Walks the ContextWrapper chain until an Activity is found
    protected val activity: Activity?
        get() {
            var context: Context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                // The loop ends once a base context is no longer a ContextWrapper.
                context = context.baseContext
            }
            return null
        }

    /**
     * Kept so that initWebView can register every added interface on the WebView it configures.
     */
    private val javascriptInterfaces by lazy {
        mutableListOf<NUIWebJavascriptInterface>()
    }

    internal val progressBar by lazy { NUIProgressBar(context) }

    private val enableWebViewTimer by lazy { false }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this must stay
     * above init: initWebView reads it.
     */
    open var webViewClient = NUIWebViewClient(context)
        set(value) {
            field = value
            webView.webViewClient = value
        }

    /**
     * The view's context chain must reach an Activity, or the !! throws a NullPointerException and
     * construction fails. Like webViewClient, it must be declared above init.
     */
    internal open var chromeClient = NUIWebChromeClient(activity!!)
        set(value) {
            field = value
            webView.webChromeClient = value
        }

    /**
     * Only the client in place at assignment gets the listener; a webViewClient set afterwards
     * does not receive it.
     */
    var webViewListener: NUIWebViewListener? = null
        set(value) {
            field = value
            webViewClient.webViewListener = value
            webView.webViewClient = webViewClient
        }

    var webView: WebView

    init {
        // Remote WebView debugging is only turned on when the toy controller app is installed
        if (NXPackageUtil.isToyControllerAppInstalled(context.packageManager)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webView = WebView(context).apply {
            initWebView(this)
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        addView(webView)
        // Added after the WebView so that it draws on top of it.
        addView(progressBar)
        progressBar.bringToFront()
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(javascriptInterface: NUIWebJavascriptInterface) {
        javascriptInterfaces.add(javascriptInterface)
        webView.addJavascriptInterface(javascriptInterface, javascriptInterface.name)
    }

    fun canGoBack(): Boolean = webView.canGoBack()

    fun clearCache(includeDiskFiles: Boolean) = webView.clearCache(includeDiskFiles)

    fun destroy() = webView.destroy()

    fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // With no history left, going back asks the chrome client's delegate to close the
            // window; if the delegate is null, nothing happens.
            chromeClient.delegate?.closeWindow()
        }
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    internal open fun initWebView(webView: WebView) {
        webView.settings.apply {
            // Every page is fetched from the network instead of the cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            // With multiple windows supported, window.open requests reach the chrome client's
            // onCreateWindow instead of loading in this view.
            setJavaScriptCanOpenWindowsAutomatically(true)
            setSupportMultipleWindows(true)

            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true

            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Appends a fixed token to the default user agent instead of replacing it.
            userAgentString = "${userAgentString} GSSDK-Android/1.6.14.3"
        }

        webView.apply {
            setWebViewClient(this@NUIWebView.webViewClient)
            setWebChromeClient(this@NUIWebView.chromeClient)
            // Downloads are handed off to an external viewer
            setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
                try {
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // If the view is not inside an Activity, no viewer is launched.
                        activity?.startActivity(this)
                    }
                } catch (e: Exception) {
                    // Failures, such as no app handling the URL, are logged and not rethrown.
                    ToyLog.dd("Exception occurred while in download link : $e")
                    e.printStackTrace()
                }
            }

            // During construction the list is still empty, so this registers nothing; it only has
            // an effect when initWebView runs again.
            javascriptInterfaces.forEach {
                addJavascriptInterface(it, it.name)
            }
        }
    }

    fun load(url: String) {
        if (url.isEmpty()) {
            return
        }
        load(NUIWebURLRequest(url))
    }

    fun onPause() {
        if (enableWebViewTimer) {
            // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
            // process, not only this one.
            webView.pauseTimers()
        }
    }

    fun onResume() {
        if (enableWebViewTimer) {
            webView.resumeTimers()
        }
    }

    fun postUrl(url: String, postData: ByteArray) = webView.postUrl(url, postData)

    fun refresh() {
        webView.reload()
    }

    fun reload() {
        webView.reload()
    }

    fun removeJavascriptInterface(interfaceName: String) = webView.removeJavascriptInterface(interfaceName)

    fun stopLoading() = webView.stopLoading()

    fun load(request: NUIWebURLRequest) {
        val url = request.url
        if (url.isEmpty()) {
            return
        }

        val webView = webView
        val webViewClient = webViewClient
        // The current client gets the request before loadUrl is called, and it is set on the
        // WebView again.
        webViewClient.urlRequest = request
        webView.webViewClient = webViewClient

        val headers = request.requestHeader
        // A null or empty header map falls back to the plain loadUrl overload.
        if (headers.isNullOrEmpty()) {
            webView.loadUrl(url)
        } else {
            webView.loadUrl(url, headers)
        }
    }
}
