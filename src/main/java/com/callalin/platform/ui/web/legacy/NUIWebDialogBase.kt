/*
 * Provides the shared behaviour of the web dialogs. It creates NUIWebView windows wired to one
 * shared web client, to this object as chrome delegate, and to the registered JavaScript
 * interfaces. It loads the configured URL with the right headers or POST body, and it handles back
 * navigation, popup windows and teardown. Popups stack in webViewContainer with the last child as
 * currentWebView; closeWindow removes the top window and either falls back to the one below or
 * dismisses. A completion URL, stored as a lowercase prefix without its query, makes back
 * navigation dismiss the dialog instead of going back.
 */
package com.callalin.platform.ui.web.legacy

import com.callalin.platform.ui.web.NUIWebURLRequest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIUIBackupUtil
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import java.nio.charset.Charset

import org.json.JSONException
import org.json.JSONObject

abstract class NUIWebDialogBase :
    NUIDialogBase(), NUIWebViewListener, NUIWebChromeClientDelegate, NUIWebChromeClientContainerChecker,
    NUIProgressView<NUIProgressBar> {

    open lateinit var currentWebView: NUIWebView

    /**
     * Lazy, so it takes currentWebView's progress bar on first use; it must not be read before
     * createView assigns currentWebView.
     */
    override val progressView: NUIProgressBar by lazy { currentWebView.progressBar }

    open var webViewContainer: FrameLayout? = null
    var closeButton: View? = null
    var backButton: View? = null
    var toolbar: LinearLayout? = null
    var titleView: TextView? = null
    /**
     * Raw screen coordinates of the last ACTION_DOWN, which touchListener uses to measure drags.
     */
    private var mDownX: Float = 0.toFloat()
    private var mDownY: Float = 0.toFloat()
    open var closeListener: ((screenName: String, requestCode: Int) -> Unit)? = null
    /**
     * Passed together with screenName to closeListener on every dismiss.
     */
    open val requestTag = NXToyRequestTag.CloseWeb.value
    lateinit var webInfo: NUIWebInfo
    /**
     * Copied from webInfo.completionUrl in createView, after initContent has normalised it.
     */
    private var completionUrl: String? = null
    /**
     * Starts with the meta-info interface. addJavascriptInterface appends more, but they reach
     * only windows created afterwards, because createWindow attaches the list when it creates a
     * window.
     */
    private val javascriptInterfaces: MutableList<NUIWebJavascriptInterface> by lazy {
        mutableListOf(NUIMetaInfoInterface())
    }

    /**
     * Handed to the shared web client each time a window is created.
     */
    open var schemeActions = mutableMapOf<String, NUISchemeAction>()

    protected val toolbarTouchListener = View.OnTouchListener { view, _ ->
        view.performClick()
        true
    }

    /**
     * Shows the toolbar whenever the WebView sits at y == 0. onDestroy and closeWindow remove this
     * listener from the web views' tree observers below API 23 when a toolbar exists.
     */
    val oldScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        if (::currentWebView.isInitialized && (currentWebView.y == 0f)) {
            showToolbar(true)
        }
    }

    protected val pageServerUrl: String by lazy {
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page)
    }

    private val enableWebViewTimer: Boolean by lazy {
        NXPApplicationConfigManager.getInstance().webViewTimerEnabled
    }

    open val managedViewIdList: List<Int> = emptyList()

    /**
     * Created once, so every window shares one client, with the same listener and scheme actions.
     */
    private val webViewClient by lazy {
        getWebViewClient()
    }

    internal open fun getWebViewClient(): NUIWebViewClient {
        return NUIWebViewClient(applicationContext)
    }

    /**
     * Underscores in the locale code become hyphens, e.g. ko_KR becomes ko-KR.
     */
    protected val toyHeader: Map<String, String> by lazy {
        buildMap<String, String> {
            put("x-toy-locale", NUILocaleManager.getLocale().localeCode.replace("_", "-"))
            put("x-toy-client-id", NXToyCommonPreferenceController.getInstance().serviceClientId)
        }
    }

    /**
     * Read once from the current session, so later session changes do not update these values.
     */
    private val eventToyHeader: Map<String, String> by lazy {
        val session = NXToySessionManager.getInstance().session
        buildMap<String, String> {
            put("x-toy-npsn", session.userId)
            put("x-toy-nptoken", session.nptoken)
            put("x-toy-npacode", session.npaCode)
            put("x-toy-country", NUILocaleManager.getCountry().countryCode)
            put("x-toy-language", NUILocaleManager.getLocale().localeCode)
            put("x-toy-os", "Android_" + Build.VERSION.RELEASE)
        }
    }

    protected val url: String
        get() {
            if(!::webInfo.isInitialized) return ""
            return webInfo.url
        }
    protected val postData: String?
        get() {
            if(!::webInfo.isInitialized) return ""
            return webInfo.postData
        }
    abstract val screenName: String

    protected val headers: Map<String, String>?
        get() {
            // Null until webInfo is set. Otherwise it returns webInfo.headers, which may be null
            // for pages that are not event pages.
            if(!::webInfo.isInitialized) return null
            if (webInfo.isEventWeb) {
                // For event pages the session headers are merged into webInfo.headers in place, so
                // the map keeps them after the first read. When webInfo.headers is null, a new map is
                // set there first.
                (webInfo.headers ?: mutableMapOf<String, String>().also { webInfo.headers = it }).putAll(eventToyHeader)
            }
            return webInfo.headers
        }

    /**
     * Order matters here. ownerActivity is set first because the subclass's binding() reads it.
     * currentWebView is created before initContent adds it to the container. completionUrl is
     * copied only after initContent has normalised it.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        val dialog = dialog
        dialog.ownerActivity = activity
        currentWebView = createWindow()

        initContent(dialog!!)
        completionUrl = webInfo.completionUrl

        // Turns on remote debugging of web contents for the whole process when the controller app
        // is installed.
        val isToyControllerAppInstalled = NXPackageUtil.isToyControllerAppInstalled(activity.packageManager)
        if (isToyControllerAppInstalled) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        return view
    }

    /**
     * The button stays hidden on a completion URL or when webInfo hides it. Otherwise it shows
     * when popups are stacked (more than one child) or the page has history.
     */
    open fun checkCanGoBack(url: String, view: NUIWebView) {
        // BackButton이 없을 경우 처리 X
        if (backButton != null) {
            var isBackButtonHidden = true

            if (!isCompletionUrl(url) && !webInfo.isBackButtonHidden) {
                if (webViewContainer != null && webViewContainer!!.childCount > 1) {
                    // WebView에 Child가 2개 이상 존재하는 경우 창 닫기 가능
                    isBackButtonHidden = false
                } else {
                    // 현재 WebView에서 뒤로가기를 지원하면 버튼 보여주기
                    isBackButtonHidden = !view.canGoBack()
                }
            }

            backButton!!.visibility = if (isBackButtonHidden) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        if (::currentWebView.isInitialized.not()) return

        // Timers are paused and resumed only when the app config enables it; WebView's pauseTimers
        // applies to every WebView in the process.
        if (enableWebViewTimer) {
            currentWebView.webView.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()

        if (::currentWebView.isInitialized.not()) return

        if (enableWebViewTimer) {
            currentWebView.webView.resumeTimers()
        }
    }

    protected fun setHeaderButtonClickListener() {
        backButton?.setOnClickListener { onBackPressed() }
        closeButton?.setOnClickListener { dismiss() }
    }

    override fun onBackPressed() {
        hideProgress()

        if (::currentWebView.isInitialized.not()) return

        // Precedence: a completion URL dismisses the dialog. Next, page history is used. Next, a
        // window in the container is closed. An empty or null container dismisses.
        if (isCompletionUrl(currentWebView.url)) {
            dismiss()
            return
        }

        if (currentWebView.canGoBack()) {
            currentWebView.goBack()
        } else {
            // closeWindow itself dismisses when it removes the last window.
            if ((webViewContainer?.childCount ?: 0) > 0) {
                closeWindow()
            } else {
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Every dismissal reports screenName and requestTag. didDismiss is set afterwards, so
        // onJsAlert skips alerts from then on.
        closeListener?.invoke(screenName, requestTag)
        didDismiss = true
    }

    /**
     * Children are copied to a list before removeAllViews, so each NUIWebView can be stopped and
     * destroyed after it is detached; children of other types are only removed.
     */
    override fun onDestroy() {
        webViewContainer?.let{ container ->
            if (container.childCount != 0) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && toolbar != null) {
                    webViewContainer?.let{ container ->
                        for (webView in container.children) {
                            webView.viewTreeObserver.removeOnScrollChangedListener(oldScrollChangedListener)
                        }
                    }
                }
                val webViews = container.children.toList()
                webViewContainer?.removeAllViews()
                webViews.forEach { (it as? NUIWebView)?.let { webView -> webView.stopLoading(); webView.destroy() } }
            }
        }

        // Guarded because currentWebView may never have been assigned.
        if (::currentWebView.isInitialized) {
            currentWebView.webView.removeJavascriptInterface(GALLERY_INTERFACE_NAME)
            currentWebView.webView.removeJavascriptInterface(META_INFO_INTERFACE_NAME)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (::currentWebView.isInitialized.not()) return

        // Removes every registered interface by name, but from the current window only.
        javascriptInterfaces.forEach {
            currentWebView.removeJavascriptInterface(it.name)
        }
    }

    open fun initContent(dialog: Dialog) {
        try {
            webInfo.completionUrl = webInfo.completionUrl?.split("?")?.get(0)?.lowercase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // loadURL returns early if the window or webInfo is not yet set.
        loadURL(url)

        if (dialog.window != null) {
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Attaches the back and close handlers to whichever views the subclass assigned before
        // calling here.
        setHeaderButtonClickListener()
    }

    open fun loadURL(url: String) {
        ToyLog.dd("Web dialog load url. url:${url}")
        if (::currentWebView.isInitialized.not()) return
        if (::webInfo.isInitialized.not()) return

        // Precedence: event pages always load with the merged session headers. Next, a non-empty
        // POST body is posted as UTF-8. Next, non-empty custom headers are sent. Otherwise the URL
        // is loaded plainly.
        if (webInfo.isEventWeb) {
            val urlRequest = NUIWebURLRequest(url)
            urlRequest.setRequestHeader(headers)
            currentWebView.load(urlRequest)
        } else if (!postData.isNullOrEmpty()) {
            currentWebView.postUrl(url, (postData ?: "{}").toByteArray(Charset.forName("UTF-8")))
        } else if (webInfo.headers != null && webInfo.headers!!.isNotEmpty()) {
            val urlRequest = NUIWebURLRequest(url)
            urlRequest.setRequestHeader(webInfo.headers)
            currentWebView.load(urlRequest)
        } else {
            val request = NUIWebURLRequest(url)
            currentWebView.load(request)
        }
    }

    /**
     * Posted to the view's queue so that evaluation runs on the UI thread; the result is only
     * logged.
     */
    fun evaluateJavascript(script: String) {
        if (script.isEmpty()) {
            ToyLog.d(Web.WEB_VIEW,"failed evaluate javascript. script is null.")
            return
        }

        if (::currentWebView.isInitialized.not()) return

        currentWebView.post(Runnable {
            currentWebView.webView.evaluateJavascript(script) { resultCallback ->
                ToyLog.d(Web.WEB_VIEW,"evaluateJavascript resultCallback:$resultCallback")
            }
        })
    }

    /**
     * Serves both the first window and popups opened from onCreateWindow. Each new window becomes
     * currentWebView and, once the container exists, is appended on top.
     */
    override fun createWindow(): NUIWebView {
        val webView = NUIWebView(activity)

        webViewClient.let { client ->
            client.schemeActions = schemeActions
            client.webViewListener = this@NUIWebDialogBase
            webView.webViewClient = client
        }

        webView.chromeClient.delegate = this
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)

        javascriptInterfaces.forEach { webView.addJavascriptInterface(it) }
        webViewContainer?.addView(webView)
        currentWebView = webView
        return webView
    }

    override fun onStartedLoading(url: String?) {
        showProgress()
    }

    /**
     * Refreshes the title and the back-button state for the page that has just finished.
     */
    override fun onFinishedLoading(url: String?) {
        if (::currentWebView.isInitialized.not()) return
        hideProgress()
        setTitle(currentWebView.webView)
        checkCanGoBack(url ?: "", currentWebView)
    }

    override fun onReceivedError(result: NUIError) {
        // no op
    }

    /**
     * Tears down the top window. If no windows remain, the dialog is dismissed; otherwise the new
     * last child becomes current and the title is refreshed. Exceptions are printed and not
     * rethrown.
     */
    override fun closeWindow() {
        if (::currentWebView.isInitialized.not()) return
        try {
            currentWebView.stopLoading()
            currentWebView.load("about:blank")
            currentWebView.clearCache(true)
            currentWebView.destroyDrawingCache()
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME)
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME)

            if (toolbar != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                currentWebView.viewTreeObserver.removeOnScrollChangedListener(oldScrollChangedListener)
            }

            currentWebView.destroy()
            currentWebView.removeAllViews()
            webViewContainer?.removeView(currentWebView)

            if (webViewContainer == null || webViewContainer?.childCount == 0) {
                dismiss()
            } else {
                // getChild returns the last child, which is the window opened just before the one
                // closed.
                currentWebView = webViewContainer!!.getChild()
                setTitle(currentWebView.webView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Backs up and restores the managed views' data, then binds the back and close handlers again.
     * Does nothing when no view IDs are managed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val dialog = dialog ?: return
        if (managedViewIdList.isEmpty()) {
            return
        }
        val dialogViewDataMap = NUIUIBackupUtil.backupViewDataFromDialog(dialog, managedViewIdList)
        NUIUIBackupUtil.restoreViewDataToDialog(dialog, dialogViewDataMap)
        setHeaderButtonClickListener()
    }

    private fun isCompletionUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        if (completionUrl.isNullOrBlank()) return false
        return url.lowercase().startsWith(completionUrl ?: "")
    }

    /**
     * The configured title wins. The page title is used only when webInfo is unset or its title is
     * null or empty.
     */
    internal fun setTitle(webView: WebView?) {
        if(::webInfo.isInitialized && webInfo.title?.isNotEmpty() == true) {
            titleView?.text = webInfo.title
        } else {
            titleView?.text = webView?.title
        }
    }

    protected fun showToolbar(showToolbar: Boolean) {
        toolbar?.visibility = if (showToolbar) View.VISIBLE else View.INVISIBLE
    }

    fun addJavascriptInterface(javascriptInterface: NUIWebJavascriptInterface) {
        javascriptInterfaces.add(javascriptInterface)
    }

    override fun didDismiss(): Boolean {
        return didDismiss
    }

    /**
     * Always returns false, so the WebView still handles the touch. A move counts only when it is
     * more vertical than horizontal and exceeds SCROLL_DELTA pixels vertically. E.g. down at
     * y=100, then a move to y=115 with an x change of 3, gives diffY 15 and shows the toolbar; a
     * move to y=85 hides it.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected val touchListener: View.OnTouchListener = View.OnTouchListener { view, event ->
        if (toolbar == null) return@OnTouchListener false

        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = event.rawY
                mDownX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val diffY = event.rawY - mDownY
                val diffX = Math.abs(event.rawX - mDownX)
                val absDiffY = Math.abs(diffY)

                if (diffX < absDiffY && Math.abs(diffY) > SCROLL_DELTA) {
                    showToolbar(diffY > 0)
                }
            }
        }
        return@OnTouchListener false
    }

    companion object {
        /**
         * Names under which interfaces are exposed to page scripts, also used to remove them.
         */
        private const val GALLERY_INTERFACE_NAME = "Android"
        private const val META_INFO_INTERFACE_NAME = "npaInfo"
        protected const val SCROLL_DELTA = 10.0f
        protected const val KEY_URL = "url"
        protected const val KEY_TITLE = "title"
        @JvmStatic
        protected val KEY_WEB_INFO = "web_info"
    }

    /**
     * Exposed to pages under META_INFO_INTERFACE_NAME. getMetaInfo returns a JSON string with os,
     * device and sdk fields, or an empty object if building it throws.
     */
    private class NUIMetaInfoInterface : NUIWebJavascriptInterface {
        override val name: String = META_INFO_INTERFACE_NAME

        @JavascriptInterface
        @Suppress("unused")
        fun getMetaInfo(): String {
            var jsonObject = JSONObject()

            try {
                jsonObject.put("os", "Android " + Build.VERSION.RELEASE)
                jsonObject.put("device", Build.MODEL)
                jsonObject.put("sdk", "1.6.2")
            } catch (e: JSONException) {
                jsonObject = JSONObject()
                e.printStackTrace()
            }
            return jsonObject.toString()
        }
    }
}

/**
 * Returns the top window, the last child cast to NUIWebView. The cast fails if the container is
 * empty or its last child is another view type.
 */
internal fun FrameLayout.getChild(): NUIWebView {
    return getChildAt(childCount -1) as NUIWebView
}
