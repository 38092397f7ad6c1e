/*
 * Hosts web pages in a dialog. The pages sit in a stack of web views inside a container, with a
 * title bar that has back and close buttons. createView makes the first window, and initContent
 * then normalizes the completion URL and loads a URL built from webInfo. The web view client and
 * chrome client report back through the listener callbacks, which drive the progress bar, the
 * title and whether the back button shows. New windows are pushed onto the container, and the last
 * child is treated as current. closeWindow pops that window and dismisses the dialog once none
 * remain. Swipe gestures and settled scrolling show or hide the title bar, and dismissal reports
 * the screen name and request tag to the close listener.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.nio.charset.Charset

import kotlin.math.abs

import org.json.JSONException
import org.json.JSONObject

abstract class NUIWebDialogBase : NUIDialogBase(), NUIWebViewListener,
    NUIWebChromeClientDelegate,
    NUIWebChromeClientContainerChecker, NUIProgressView<NUIProgressBar> {

    /**
     * Passed to the close listener with the screen name on every dismissal; subclasses may
     * override it to report a different tag.
     */
    open val requestTag: Int = NXToyRequestTag.CloseWeb.value

    companion object {

        /**
         * Removed from each window on close and destroy, alongside the meta info interface.
         */
        private const val GALLERY_INTERFACE_NAME = "Android"

        protected const val KEY_TITLE = "title"

        protected const val KEY_URL = "url"

        @JvmStatic
        protected val KEY_WEB_INFO = "web_info"

        /**
         * Exposed by NUIMetaInfoInterface. That interface is in the default javascriptInterfaces
         * list, so page script in each window built by createWindow can call it.
         */
        private const val META_INFO_INTERFACE_NAME = "npaInfo"
    }

    /**
     * 타 모듈에서 추가한 javascript interface 리스트
     */
    private val javascriptInterfaces: MutableList<NUIWebJavascriptInterface> by lazy {
        // The list starts with only the meta info interface. createWindow registers whatever it
        // holds at the moment a window is built, so interfaces added later reach only windows
        // created after that.
        createJavascriptInterfaces()
    }

    /**
     * 현재 웹뷰
     */
    open lateinit var currentWebView: NUIWebView

    /**
     * 현재 activity 의 url 정보
     */
    lateinit var webInfo: NUIWebInfo

    /**
     * 상단 타이틀바 터치되는 영역.... 현재는 터치 이벤트를 소비하는 역할만..
     *
     */
    protected val toolbarTouchListener = View.OnTouchListener { v, _ ->
        v.performClick()
        // Returning true consumes the touch, so presses on the title bar do not fall through to
        // views beneath it.
        true
    }

    /**
     * One shared web view client serves every window. The map handed to it by the latest
     * createWindow call therefore applies to all open windows.
     */
    open var schemeActions: MutableMap<String, NUISchemeAction> = mutableMapOf()


    /**
     * 스크롤 상태 체크를 위한 딜레이
     */
    private val scrollCheckDelay = 100L

    /**
     * 타이틀
     */
    private var titleView: TextView? = null

    /**
     * 타이틀 바
     */
    private var toolbar: LinearLayout? = null

    private var closeButton: View? = null

    private var backButton: View? = null

    /**
     * Invoked from onDismiss with getScreenName() and requestTag.
     */
    private var closeListener: ((screen: String, requestTag: Int) -> Unit)? = null

    /**
     * 마지막 스크롤 값
     */
    var lastScrollY = 0

    /**
     * 타이틀 바 체크를 위한 코루틴 job
     */
    var job: Job? = null

    /**
     * Copied from webInfo in createView only after initContent has stripped the query and
     * lowercased it, so isCompletionUrl compares against a normalized prefix.
     */
    private var completionUrl: String? = null

    /**
     * 타이틀 바 check 를 위한 Last touch y, x pos
     */
    private var mDownY = 0F
    /**
     * Both hold raw screen coordinates from ACTION_DOWN, so each move event measures the whole
     * drag from where it started.
     */
    private var mDownX = 0F

    /**
     * 웹뷰를 make 하기 위한 컨테이너 view!
     */
    open var webViewContainer: FrameLayout? = null

    /**
     * 페이지의 기본 정보 서버
     */
    protected val pageServerUrl: String by lazy {
        createPageServerUrl()
    }

    /**
     * Read once from the app config; when true, onPause and onResume pause and resume WebView
     * timers. Those timer calls act process-wide, not on this web view alone.
     */
    private val enableWebViewTimer by lazy { createEnableWebViewTimer() }

    /**
     * Set once the dialog is dismissed; the chrome client then drops the page's alerts.
     */
    private var dismissed = false

    private fun createJavascriptInterfaces(): MutableList<NUIWebJavascriptInterface> =
        mutableListOf(NUIMetaInfoInterface())

    private fun createPageServerUrl(): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page)

    private fun createEnableWebViewTimer(): Boolean = NXPApplicationConfigManager.getInstance().webViewTimerEnabled

    /**
     * Built once when the dialog object is constructed; underscores in the locale code become
     * hyphens, so "ko_KR" is sent as "ko-KR".
     */
    protected val toyHeader: Map<String, String> = buildMap {
        this["x-toy-locale"] = NUILocaleManager.locale.localeCode.replace("_", "-")
        this["x-toy-client-id"] = NXToyCommonPreferenceController.getInstance().serviceClientId
    }


    /**
     * nexon ui 에서 관리되는 view id 리스트
     */
    open val managedViewIdList: List<Int> = emptyList()

    /**
     * Created lazily on the first createWindow and reused for every later window.
     */
    private val webViewClient: NUIWebViewClient by lazy {
        getWebViewClient()
    }

    /**
     * 세로 스와이프 방향에 따라 타이틀 바를 표시/미표시 한다.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected val touchListener = View.OnTouchListener { _, event ->
        if (toolbar == null) {
            // Without a title bar there is nothing to toggle, and returning false leaves the event
            // to the web view.
            return@OnTouchListener false
        }
        // ACTION_MASK strips the pointer index bits, so multi-touch variants map to their base
        // action.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = event.rawY
                mDownX = event.rawX
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = event.rawY - mDownY
                // Only mostly vertical drags longer than 10 pixels count. A move of dx 4, dy 15
                // shows the bar, since 4 < 15 and 15 > 10. With dy -15 the bar is hidden, and with
                // dx 20, dy 15 nothing changes.
                if (abs(event.rawX - mDownX) < abs(deltaY) && abs(deltaY) > 10F) {
                    showToolbar(deltaY > 0F)
                }
            }
        }
        // Always returns false so the web view still receives every event and can scroll.
        false
    }

    /**
     *  추가한 javascript interface 는 이후 생성되는 모든 웹뷰에 등록된다.
     */
    fun addJavascriptInterface(
        javascriptInterface: NUIWebJavascriptInterface
    ) {
        this.javascriptInterfaces.add(javascriptInterface)
    }

    /**
     * 이벤트 웹에 전달할 토이 헤더를 생성한다.
     */
    private fun getEventToyHeader(): Map<String, String> {
        // Without a session, the user id, token and code headers are sent as empty values rather
        // than left out.
        val session: NXToySession? = NXToySessionManager.getInstance().session
        return buildMap {
            this["x-toy-npsn"] = session?.userId ?: ""
            this["x-toy-nptoken"] = session?.nptoken ?: ""
            this["x-toy-npacode"] = session?.npaCode ?: ""
            this["x-toy-country"] = NUILocaleManager.country.countryCode
            this["x-toy-language"] = NUILocaleManager.locale.localeCode
            // Combines the prefix with the OS release string, for example "Android_14".
            this["x-toy-os"] = "Android_" + Build.VERSION.RELEASE
        }
    }

    /**
     * 완료 URL 로 시작하는 URL 인지 확인한다.
     */
    private fun isCompletionUrl(url: String?): Boolean {
        // A blank URL or a missing completion URL never counts as a match.
        if (url.isNullOrBlank()) {
            return false
        }
        if (completionUrl.isNullOrBlank()) {
            return false
        }
        return url.lowercase().startsWith(completionUrl ?: "")
    }

    /**
     * 뒤로가기 상태를 체크한다.
     */
    open fun checkCanGoBack(url: String, view: NUIWebView) {
        // When no back button has been set, nothing changes.
        this.backButton?.let {
            it.visibility = when {
                // Order matters: a completion URL or the hidden flag keeps the button invisible
                // even when there is history. Otherwise it shows when more than one window is
                // stacked or the current one can go back.
                isCompletionUrl(url) -> {
                    View.INVISIBLE
                }
                webInfo.isBackButtonHidden -> {
                    View.INVISIBLE
                }
                (webViewContainer?.childCount ?: 0) > 1 || view.canGoBack() -> {
                    View.VISIBLE
                }
                else -> {
                    View.INVISIBLE
                }
            }
        }
    }

    /**
     * 현재 웹 윈도우를 닫는다.
     */
    override fun closeWindow() {
        // Does nothing until createView or createWindow has assigned a first window.
        if (!this::currentWebView.isInitialized) return

        try {
            // Teardown runs in this order: stop loading, blank the page, clear the cache,
            // unregister the interfaces, destroy the view, then detach it. The container's child
            // count after detaching decides what happens next.
            currentWebView.stopLoading()
            currentWebView.load("about:blank")
            currentWebView.clearCache(true)
            currentWebView.destroyDrawingCache()
            currentWebView.removeJavascriptInterface(GALLERY_INTERFACE_NAME)
            currentWebView.removeJavascriptInterface(META_INFO_INTERFACE_NAME)
            currentWebView.destroy()
            currentWebView.removeAllViews()
            webViewContainer?.removeView(currentWebView)
            lastScrollY = 0
            job?.cancel()
            job = null

            // Closing the last window, or having no container at all, dismisses the whole dialog.
            if (webViewContainer == null || webViewContainer?.childCount == 0) {
                this.dismiss()
                return
            }

            // 남은 웹뷰중에 마지막 웹뷰를 현재 웹뷰로 처리..
            currentWebView =
                webViewContainer!!.getChild()
            checkCanGoBack(currentWebView.url ?: "", currentWebView)
            setTitle(currentWebView.webView)
        } catch (e: Exception) {
            // Any exception during teardown is printed and swallowed.
            e.printStackTrace()
        }
    }

    abstract fun getScreenName(): String

    override fun onReceivedError(url: String?, error: NUIError?) {
        // do nothing
    }

    /**
     * createWindow must run before initContent, because initContent loads into currentWebView.
     * webInfo must be assigned before this call, since completionUrl is read from it here without
     * a guard.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val dialog = dialog!!
        dialog.setOwnerActivity(activity)
        currentWebView = createWindow()
        initContent(dialog)
        completionUrl = webInfo.completionUrl
        // initContent put the screen into the dialog; the fragment sets the view it gets back as the
        // dialog's content, so the screen is handed back detached.
        val content = dialog.findViewById<ViewGroup>(android.R.id.content)!!
        // Detaching the screen from the dialog's content frame lets the fragment attach it again
        // as the dialog's view.
        return content.getChildAt(0).also { content.removeView(it) }
    }

    /**
     * 새로운 웹 윈도우를 생성한다.
     */
    override fun createWindow(): NUIWebView {
        // The shared client gets this dialog's scheme actions and listener. The chrome client
        // delegate, full-size layout and the current interface list are then applied to the new
        // view.
        val newWebView = NUIWebView(activity).apply {
            val client = this@NUIWebDialogBase.webViewClient.apply {
                schemeActions = this@NUIWebDialogBase.schemeActions
                webViewListener = this@NUIWebDialogBase
            }

            webViewClient = client
        }.apply {
            chromeClient.delegate = this@NUIWebDialogBase
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            javascriptInterfaces.forEach {
                addJavascriptInterface(it)
            }

        }
        // With no container the window is not attached, but it still becomes current.
        webViewContainer?.addView(newWebView)

        currentWebView = newWebView
        return currentWebView
    }

    override fun didDismiss(): Boolean {
        return dismissed
    }

    /**
     * JS 코드 실행
     */
    fun evaluateJavascript(script: String) {
        // Empty scripts are logged and ignored.
        if (script.isEmpty()) {
            ToyLog.d(Web.WEB_VIEW, "failed evaluate javascript. script is null.")
            return
        }

        if (!this::currentWebView.isInitialized) {
            return
        }

        // Posting defers evaluation to the view's message queue on the UI thread; the result is
        // only logged.
        currentWebView.post {
            currentWebView.webView.evaluateJavascript(script) { resultCallback ->
                ToyLog.d(Web.WEB_VIEW, "evaluateJavascript resultCallback:$resultCallback")
            }
        }
    }

    /**
     * 웹 정보의 헤더를 반환한다. 이벤트 웹이면 토이 헤더를 추가한다.
     *
     * @return 헤더정보
     */
    protected fun getHeaders(): Map<String, String>? {
        // Returns null before webInfo is assigned; non-event pages get webInfo.headers unchanged.
        if (!this::webInfo.isInitialized) return null

        return if (webInfo.isEventWeb) {
            // This adds the event headers to webInfo.headers in place, so every call writes into
            // the same map. When headers is null, a new map is set there first.
            (webInfo.headers ?: mutableMapOf<String, String>().also { webInfo.headers = it }).apply {
                putAll(
                    getEventToyHeader()
                )
            }
        } else {
            webInfo.headers
        }
    }

    protected fun getPostData(): String? {
        // Returns an empty string rather than null when webInfo is unset; loadURL returns earlier
        // in that case anyway.
        return if (this::webInfo.isInitialized) webInfo.postData else ""
    }

    /**
     * 백버튼을 반환한다.
     */
    fun getBackButton(): View? {
        return backButton
    }

    /**
     * 닫기 버튼을 반환한다.
     */
    fun getCloseButton(): View? {
        return closeButton
    }

    /**
     * close listener 를 반환한다.
     */
    open fun getCloseListener(): ((screen: String, requestTag: Int) -> Unit)? {
        return closeListener
    }

    /**
     * 타이틀 뷰를 반환한다.
     */
    fun getTitleView(): TextView? {
        return titleView
    }

    /**
     * 타이틀 바를 반환한다.
     */
    fun getToolbar(): LinearLayout? {
        return toolbar
    }

    /**
     * 로딩할 URL 을 반환한다. InSign SSO 인 경우 SSO URL 을 생성한다.
     *
     * @return URL
     */
    protected fun getUrl(): String {
        if (!this::webInfo.isInitialized) return ""

        return if (webInfo.isInSignSSO) {
            // Uses the valid session's token, or an empty string when there is none.
            var sso_nptoken = NXToySessionManager.getInstance().validSession?.nptoken ?: ""
            var url = webInfo.url
            NXPStringUtil.createInSignSSOUrlString(
                sso_nptoken,
                url,
                NXToyCommonPreferenceController.getInstance().locale
            )
        } else {
            webInfo.url
        }

    }


    /**
     * Subclasses may supply their own client; the lazy webViewClient property calls this only
     * once.
     */
    internal open fun getWebViewClient(): NUIWebViewClient {
        return NUIWebViewClient(activity)
    }

    override fun hideProgress() {
        super<NUIProgressView>.hideProgress()
    }


    open fun initContent(dialog: Dialog) {
        try {
            var absUrl = webInfo.completionUrl?.split("[?]".toRegex())
            webInfo.completionUrl = absUrl?.get(0)?.lowercase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Loads before the window layout is set. With webInfo unset, getUrl gives "" and loadURL
        // returns without loading.
        loadURL(getUrl())
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Only buttons set before this call get click handlers.
        setHeaderButtonClickListener()
    }

    override fun isShowingProgress(): Boolean {
        return super<NUIProgressView>.isShowingProgress()
    }

    internal fun isWebInfoInitialized(): Boolean {
        return this::webInfo.isInitialized
    }

    /**
     * 파라메터로 받은 URL 을 로딩한다.
     *
     * @param url 로딩할 URL
     */
    open fun loadURL(url: String) {
        ToyLog.dd("Web dialog load url. url:$url")
        if (!this::currentWebView.isInitialized) {
            return
        }
        if (!this::webInfo.isInitialized) {
            return
        }

        // Branch order: event pages always use the header request, even when post data exists.
        // Next comes a POST of the data as UTF-8 bytes, then a request with webInfo headers, and
        // finally a plain load.
        if (webInfo.isEventWeb) {
            val request = NUIWebURLRequest(url).apply {
                requestHeader = this@NUIWebDialogBase.getHeaders()
            }
            currentWebView.load(request)

        } else if (!getPostData().isNullOrEmpty()) {
            var postData = getPostData() ?: "{}"
            val body = postData.toByteArray(Charset.forName("UTF-8"))
            currentWebView.postUrl(url, body)

        } else if (!webInfo.headers.isNullOrEmpty()) {
            currentWebView.load(NUIWebURLRequest(url).apply {
                requestHeader = webInfo.headers
            })
        } else {
            currentWebView.load(NUIWebURLRequest(url))
        }
    }

    /**
     * Hides progress first. On a completion URL the dialog dismisses. Otherwise the page goes back
     * in history, or the top window is popped; closeWindow dismisses the dialog when that was the
     * last one.
     */
    override fun onBackPressed() {
        hideProgress()
        if (!this::currentWebView.isInitialized) {
            return
        }

        if (isCompletionUrl(currentWebView.url)) {
            dismiss()
        } else {
            if (currentWebView.canGoBack()) {
                currentWebView.goBack()
            } else if (webViewContainer?.childCount ?: 0 > 0) {
                closeWindow()
            } else {
                dismiss()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The children are listed before the container is emptied, so each window can still be
        // destroyed after it is detached.
        val windows = webViewContainer?.let { c -> (0 until c.childCount).map { c.getChildAt(it) } }.orEmpty()
        if (webViewContainer != null && webViewContainer!!.childCount != 0) {
            webViewContainer!!.removeAllViews()
        }

        if (this::currentWebView.isInitialized) {

            // Unregisters the bridge names from the current window before all windows are
            // destroyed.
            currentWebView.webView.apply {
                removeJavascriptInterface(GALLERY_INTERFACE_NAME)
                removeJavascriptInterface(META_INFO_INTERFACE_NAME)
            }
        }
        windows.forEach { (it as? NUIWebView)?.destroy() }
    }

    /**
     * Removes every registered interface by name, but from the current window only.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (this::currentWebView.isInitialized) {
            javascriptInterfaces.forEach {
                currentWebView.removeJavascriptInterface(it.name)
            }
        }
    }

    /**
     * Resets scroll tracking and cancels any pending title bar check before notifying the close
     * listener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        this.lastScrollY = 0
        this.job?.cancel()
        this.job = null
        getCloseListener()?.invoke(getScreenName(), requestTag)
        dismissed = true
    }

    /**
     * Once loading ends, hides progress and refreshes the title and back button for the current
     * window.
     */
    override fun onFinishedLoading(url: String?) {
        if (!this::currentWebView.isInitialized) {
            return
        }
        this.hideProgress()
        setTitle(currentWebView.webView)
        checkCanGoBack(url ?: "", currentWebView)
    }

    /**
     * Reverses onShowCustomView: the web view is shown again and the custom view removed from the
     * root.
     */
    override fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        currentWebView.visibility = View.VISIBLE
        (webViewContainer?.rootView as? FrameLayout)?.removeView(view)
    }

    override fun onPause() {
        super.onPause()
        if (!this::currentWebView.isInitialized) {
            return
        }
        if (enableWebViewTimer) {
            currentWebView.webView.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()

        if (!this::currentWebView.isInitialized) {
            return
        }
        if (enableWebViewTimer) {
            currentWebView.webView.resumeTimers()
        }
    }

    /**
     * The web view is hidden first. The custom view is added full size only when the container's
     * root view is a FrameLayout.
     */
    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        currentWebView.visibility = View.GONE
        (webViewContainer?.rootView as? FrameLayout)?.addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    /**
     * Paired with hideProgress in onFinishedLoading and onBackPressed.
     */
    override fun onStartedLoading(url: String?) {
        this.showProgress()
    }

    /**
     * 웹뷰 스크롤에 따른 상단 타이틀 바 표시/미표시 처리.
     */
    internal fun onToolbarVisibleChange(
        scrollY: Int
    ) {
        // Debounces scroll updates. Each call cancels the previous check, and after 100 ms the bar
        // is shown only if the page still sits at the recorded position and that position is 0.
        // Scrolling to 0 and staying there shows the bar; scrolling to 0 and then on to 40 within
        // 100 ms does not.
        if (!this::currentWebView.isInitialized) {
            return
        }
        lastScrollY = scrollY
        job?.cancel()
        // A new main-thread scope is created each time; the job reference is the only handle, and
        // closeWindow and onDismiss cancel it.
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(scrollCheckDelay)
            if (currentWebView.webView.scrollY == lastScrollY && lastScrollY == 0) {
                showToolbar(true)
            }
        }
    }

    /**
     * 백버튼 참조 설정
     */
    fun setBackButton(mBackButton: View?) {
        backButton = mBackButton
    }

    fun setCloseButton(mCloseButton: View?) {
        closeButton = mCloseButton
    }

    /**
     * 상위 class 에서 close listener set
     */
    open fun setCloseListener(closeListener: ((screen: String, requestTag: Int) -> Unit)?) {
        this.closeListener = closeListener
    }

    /**
     * 닫기, 뒤로가기 클릭 이벤트 설정
     */
    protected fun setHeaderButtonClickListener() {
        // Back follows the full onBackPressed path, while close dismisses directly.
        backButton?.setOnClickListener { onBackPressed() }
        closeButton?.setOnClickListener { dismiss() }
    }

    /**
     * 타이틀을 표시한다.
     */
    internal fun setTitle(webView: WebView?) {
        if (!this::webInfo.isInitialized) {
            titleView?.text = webView?.title ?: ""
            return
        }
        // A non-empty webInfo title wins over the page title, which is the fallback both here and
        // when webInfo is unset.
        if (webInfo.title.isNullOrEmpty()) {
            titleView?.text = webView?.title ?: ""
        } else {
            titleView?.text = webInfo.title ?: ""
        }
    }

    /**
     * 타이틀뷰 참조 설정
     */
    fun setTitleView(titleView: TextView?) {
        this.titleView = titleView
    }

    /**
     * 타이틀바 참조 설정
     */
    fun setToolbar(toolbar: LinearLayout?) {
        this.toolbar = toolbar
    }

    override fun showProgress() {
        super<NUIProgressView>.showProgress()
    }

    /**
     * 스크롤 상태에 따른 타이틀바 노출 상태로 변경한다.
     *
     * @param showToolbar 타이틀 바 표시 여부
     */
    protected fun showToolbar(showToolbar: Boolean) {

        // Besides toggling visibility, this re-anchors the container. When the bar is visible, the
        // container's bottom sits on the bar's top; when gone, it stretches to the parent's
        // bottom. This assumes the container lives in a ConstraintLayout and the bar has an id.
        if (toolbar == null) {
            return
        }

        toolbar?.apply {
            visibility = if (showToolbar)
                View.VISIBLE
            else
                View.GONE

            val toolbarView = this
            webViewContainer?.let {
                val params = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    if (toolbarView.visibility == View.VISIBLE)
                        bottomToTop = toolbarView.id
                    else
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
                it.layoutParams = params
            }
        }
    }

    /**
     * Reads the current window's bar, so it needs a window to exist first.
     */
    override val progressView: NUIProgressBar
        get() = currentWebView.progressBar

    /**
     *  OS, 디바이스, SDK 정보를 웹에 전달하는 javascript interface
     */
    private class NUIMetaInfoInterface : NUIWebJavascriptInterface {
        /**
         * Equals the name that closeWindow and onDestroy remove, so those removals match this
         * interface.
         */
        override val name: String = META_INFO_INTERFACE_NAME

        /**
         * OS, 디바이스, SDK 정보를 JSON 문자열로 반환한다.
         *
         * @return 메타 정보
         */
        @JavascriptInterface
        fun getMetaInfo(): String {
            // Returns a JSON object with "os", "device" and "sdk" keys, such as "os":"Android 14";
            // a JSONException yields "{}".
            val result = try {
                JSONObject().apply {
                    put("os", "Android " + Build.VERSION.RELEASE)
                    put("device", Build.MODEL)
                    put("sdk", "1.6.14.3")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return JSONObject().toString()
            }
            return result.toString()
        }
    }
}

/**
 * The last child is the current window.
 */
internal fun FrameLayout.getChild(): NUIWebView {
    // Callers must ensure there is at least one child and that the last child is an NUIWebView;
    // otherwise this throws. closeWindow checks the count first.
    return getChildAt(childCount - 1) as NUIWebView
}
