/*
 * Hosts an Android WebView with a progress bar layered above it, sets up its settings, clients and
 * JavaScript bridges, and passes loading, navigation, timer and cleanup calls through to it.
 * Construction needs a Context whose wrapper chain contains an Activity, because the chrome client
 * is built from that Activity. Loads go through load(NUIWebURLRequest), which hands the request to
 * the current NUIWebViewClient and then calls loadUrl, with or without headers. Assigning
 * webViewClient or chromeClient later pushes the new client onto the existing WebView through the
 * property setters.
 */
package com.callalin.platform.ui.web.legacy

import com.callalin.platform.ui.web.NUIWebChromeClient
import com.callalin.platform.ui.web.NUIWebURLRequest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

open class NUIWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    val url: String?
        get() = webView.url

    var webViewListener: NUIWebViewListener? = null

    /**
     * At construction this list is still empty, so interfaces reach the WebView through
     * addJavascriptInterface.
     */
    private val javascriptInterfaces: MutableList<NUIWebJavascriptInterface> by lazy {
        mutableListOf()
    }

    /**
     * Created by the addView call in init; it fills the whole view and starts hidden.
     */
    internal val progressBar: NUIProgressBar by lazy {
        NUIProgressBar(context).apply {
            layoutParams =
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT,
                )
            visibility = View.GONE
        }
    }

    /**
     * Read from the config on the first onResume or onPause, then cached for the life of the view.
     */
    private val enableWebViewTimer by lazy {
        NXPApplicationConfigManager.getInstance().getWebViewTimerEnabled()
    }

    /**
     * Property initializers skip custom setters, so this first value reaches the WebView only
     * through initWebView.
     */
    open var webViewClient: NUIWebViewClient = NUIWebViewClient(context)
        set(value) {
            field = value
            webView.apply { webViewClient = value }
        }

    /**
     * Throws a NullPointerException when the context chain holds no Activity.
     */
    internal open var chromeClient = NUIWebChromeClient(getActivity()!!)
        set(value) {
            field = value
            webView.apply { webChromeClient = value }
        }

    /**
     * Must stay below both client properties: initWebView runs inside this initializer and reads
     * them, and Kotlin initializes properties in declaration order.
     */
    var webView = WebView(context).apply {
        initWebView(this)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    init {
        addView(webView)
        // Added after the WebView and brought to front so it draws over the page.
        addView(progressBar)
        progressBar.bringToFront()
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    internal open fun initWebView(webView: WebView) {
        webView.settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // Together with javaScriptCanOpenWindowsAutomatically, this lets pages request new
            // windows from the chrome client.
            setSupportMultipleWindows(true)
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        javascriptInterfaces.forEach { javascriptInterface ->
            webView.addJavascriptInterface(javascriptInterface, javascriptInterface.name)
        }
    }

    fun onResume() {
        // pauseTimers and resumeTimers act on every WebView in the process; with the flag off,
        // both calls do nothing.
        if (enableWebViewTimer) {
            webView.resumeTimers()
        }
    }

    fun onPause() {
        if (enableWebViewTimer) {
            webView.pauseTimers()
        }
    }

    /**
     * Returns the first Activity found by unwrapping base contexts, or null once the chain reaches
     * a context that is not a ContextWrapper.
     */
    protected fun getActivity(): Activity? {
        var context = context
        // Walk up the wrapper chain until an Activity is found
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(javascriptInterface: NUIWebJavascriptInterface) {
        javascriptInterfaces.add(javascriptInterface)
        // The name becomes the JavaScript global that pages use to reach the object.
        webView.addJavascriptInterface(javascriptInterface, javascriptInterface.name)
    }

    fun load(url: String) {
        // The wrapped request has an empty header map, so it loads without extra headers.
        if (url.isEmpty()) return
        load(NUIWebURLRequest(url = url))
    }

    fun load(request: NUIWebURLRequest) {
        val url = request.url
        if (url.isEmpty()) return
        val webView = webView
        val client = webViewClient
        // The client holds this request before the load starts, and it is attached to the WebView
        // again so the WebView uses the current client.
        client.urlRequest = request
        webView.webViewClient = client
        val header = request.requestHeader
        if (!header.isNullOrEmpty()) {
            webView.loadUrl(url, header)
        } else {
            webView.loadUrl(url)
        }
    }

    fun reload() = webView.reload()

    fun canGoBack(): Boolean = webView.canGoBack()

    fun goBack() {
        // With no history left, asks the chrome client's delegate to close the window; nothing
        // happens when no delegate is set.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            chromeClient.delegate?.closeWindow()
        }
    }

    fun postUrl(
        url: String,
        postData: ByteArray,
    ) {
        // Sends postData as the request body; unlike load, it leaves webViewClient.urlRequest
        // unchanged.
        webView.postUrl(url, postData)
    }

    fun stopLoading() {
        webView.stopLoading()
    }

    fun clearCache(includeDiskFiles: Boolean) {
        webView.clearCache(includeDiskFiles)
    }

    fun removeJavascriptInterface(interfaceName: String) {
        webView.removeJavascriptInterface(interfaceName)
    }

    fun destroy() {
        // The WebView must not be used after destroy, so this should be the last call made on this
        // view.
        webView.destroy()
    }
}
