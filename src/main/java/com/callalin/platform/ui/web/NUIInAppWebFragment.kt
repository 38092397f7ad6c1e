/*
 * Shows an in-app web page in a fragment whose root is a FrameLayout holding a stack of NUIWebView
 * instances. The first is built in onViewCreated from nuiInAppWeb, and each popup window adds
 * another on top through the chrome client delegate. The last NUIWebView child is treated as the
 * current page. One shared listener receives load events from every web view, toggles the progress
 * bar and forwards the events to nuiInAppWeb. Commands arrive on nuiInAppWeb.screenActionFlow,
 * collected in a main-thread scope that is cancelled with the view; several steps set the flow
 * back to IDLE.
 */
package com.callalin.platform.ui.web

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.core.view.children

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.board.NUIINAppWebScreenAction
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class NUIInAppWebFragment : Fragment(), NUIProgressView<NUIProgressBar> {

    companion object {
        /**
         * nuiInAppWeb is set straight on the instance; onViewCreated builds the first web view
         * only when this assignment has happened.
         */
        internal fun newInstance(nuiInAppWeb: NUIInAppWeb): NUIInAppWebFragment {
            val instance = NUIInAppWebFragment()
            instance.nuiInAppWeb = nuiInAppWeb
            return instance
        }
    }

    /**
     * The scope runs the screenActionFlow collector on the main dispatcher and is cancelled in
     * onDestroyView.
     */
    private val mainScope = MainScope()
    lateinit var nuiInAppWeb: NUIInAppWeb

    /**
     * NUIWebView를 감지하는 함수
     *
     */
    private fun ViewGroup.containsWebViews() =
        children.fold(0) { count, view ->
            if (view is NUIWebView) {
                // Only NUIWebView children are counted, so the result is true only when a popup
                // sits above the base page: one web view gives 1 > 1, false; two give true.
                count.inc()
            } else {
                count
            }
        }.let { it > 1 }

    /**
     * 현재 위치한 NUIWebView를 반환하는 함수
     *
     */
    internal fun Fragment.currentWebView() = (this.view as ViewGroup)
        .children
        .filterIsInstance<NUIWebView>()
        .last()

    /**
     * NUIWebChromeClient의 델리게이트 지정
     *
     */
    private fun getChromeClientDelegate(): NUIWebChromeClientContainerChecker {
        // Each web view gets its own delegate object from this function, but every delegate acts
        // on the fragment's one container.
        val chromeClientDelegate = object : NUIWebChromeClientContainerChecker {
            override fun closeWindow() {
                // Once the fragment is detached, close requests are ignored.
                if (!isAdded) {
                    return
                }
                view?.run {
                    val container = this as FrameLayout
                    // The base web view is never removed here, so a close request from the only
                    // remaining page leaves it in place.
                    if (container.containsWebViews()) {
                        container.removeLastWebView()
                    }
                }
            }

            /**
             *  새로운 창을 띄울때 NUIInAppWebFragment위에 새로운 NUIWebView를 추가하고 반환
             *
             */
            override fun createWindow(): NUIWebView {
                // The popup shares the fragment's load listener and gets a fresh delegate, so it
                // can open and close further windows itself.
                val webView = NUIWebView(activity)
                webView.webViewListener = _webViewListener
                webView.chromeClient.delegate = getChromeClientDelegate()
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    webView.setWebViewLayout(nuiInAppWeb.webSettings)
                }
                // When the fragment is not added, the web view is still returned but is not placed
                // in any container.
                if (isAdded) {
                    view?.run {
                        val container = this as FrameLayout
                        container.addView(webView)
                    }
                }
                return webView
            }

            override fun didDismiss(): Boolean {
                // Reports dismissed only when the fragment is both not added and not visible.
                return !isAdded && !isVisible
            }

            /**
             * RootView의 뷰에 넣고 웹뷰는 가림
             *
             */
            override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
                // Hides the top web view and lays the custom view over the whole root view; -1 is
                // MATCH_PARENT for width and height.
                currentWebView().visibility = View.GONE
                (this@NUIInAppWebFragment.view?.rootView as? ViewGroup)?.addView(view, ViewGroup.LayoutParams(-1, -1))
            }

            /**
             * RootView에서 view를 삭제하고, NUIWebView를 다시 보이게 함
             *
             */
            override fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
                currentWebView().visibility = View.VISIBLE
                (this@NUIInAppWebFragment.view?.rootView as? ViewGroup)?.removeView(view)
            }
        }
        return chromeClientDelegate
    }

    /**
     * Every web view, base or popup, reports to this single listener.
     */
    private val _webViewListener = object : NUIWebViewListener {
        override fun onStartedLoading(url: String?) {
            if (!isAdded) {
                return
            }
            // showProgress goes through progressView, which takes the progress bar of the current
            // top web view.
            showProgress()
            if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                nuiInAppWeb.let {
                    it.webViewListener?.onStartedLoading(url = url)
                }
            }
        }

        override fun onReceivedError(url: String?, result: NUIError?) {
            if (!isAdded) {
                return
            }
            hideProgress()
            if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                nuiInAppWeb.let {
                    it.webViewListener?.onReceivedError(url, result)
                }
            }
        }

        override fun onFinishedLoading(url: String?) {
            if (!isAdded) {
                return
            }
            hideProgress()
            if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                nuiInAppWeb.let {
                    // canGoBack is recomputed after each finished load, so nuiInAppWeb reflects
                    // both open popups and page history.
                    it.canGoBack = canGoBack()
                    it.webViewListener?.onFinishedLoading(url)
                    it.screenActionFlow.value = NUIINAppWebScreenAction.IDLE
                }
            }
        }
    }

    /**
     * 마지막으로 띄워진 창을 삭제 하고 NUIInAppWebScreenAction 초기화
     *
     */
    private fun ViewGroup.removeLastWebView() {
        // The last NUIWebView child is the most recently added window; closeWindow calls this only
        // after containsWebViews, so the base page stays.
        val webView = children.filterIsInstance<NUIWebView>()
        removeView(webView.last())
        if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIINAppWebScreenAction.IDLE
        }
    }

    /**
     * 창이 전체 스크린을 차지하도록 하고 설정의 여백을 적용
     *
     */
    private fun View.setWebViewLayout(settings: NUIWebSettings) {
        // Replaces the layout params with match-parent on both axes, then applies the settings'
        // margins, mapping left and right to start and end.
        this.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val params = this.layoutParams as FrameLayout.LayoutParams
        params.marginStart = settings.margins.left
        params.marginEnd = settings.margins.right
        params.topMargin = settings.margins.top
        params.bottomMargin = settings.margins.bottom
        this.layoutParams = params
        // The flow is reset to IDLE on every layout pass, including when a web view is first
        // created, not only after a SETTING command.
        if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIINAppWebScreenAction.IDLE
        }
    }

    /**
     * ViewGroup의 NUIWebView들의 레이아웃 변경
     *
     */
    internal fun ViewGroup.setWebViewsLayout(webSettings: NUIWebSettings) {
        // Settings are applied to every stacked web view, not just the top one.
        children.filterIsInstance<NUIWebView>().forEach {
            it.setWebViewLayout(webSettings)
        }
    }

    /**
     * 뒤로갈 수 있거나, 창이 열려있을 경우 true
     *
     */
    fun canGoBack(): Boolean {
        // Returns true when a popup is open, since going back then means closing it, or when the
        // top page has history. currentWebView's last() throws if no web view was ever added.
        return (view as FrameLayout).containsWebViews() || currentWebView().canGoBack()
    }

    /**
     * 인앱 웹페이지 종료
     * 프래그먼트 제거 및 종료 콜백 호출
     */
    fun close() {
        // commit() runs asynchronously, so closeListener is invoked before the removal has
        // actually taken effect.
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(this)
        fragmentTransaction.commit()
        if (::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.apply {
                closeListener?.invoke()
            }
        }
    }

    /**
     * 뒤로 가기 요청
     *
     */
    fun goBack() {
        // Navigates back only in the top web view; it does not close popups.
        currentWebView().goBack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // -1 is MATCH_PARENT, and 0x00000000 is a fully transparent ARGB color.
        val frameLayout = FrameLayout(activity)
        frameLayout.layoutParams = ViewGroup.LayoutParams(-1, -1)
        frameLayout.setBackgroundColor(0x00000000)
        return frameLayout
    }

    /**
     * 코루틴 스코프 취소
     *
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainScope.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without nuiInAppWeb, only a log entry is written and no web view is added.
        if (!::nuiInAppWeb.isInitialized) {
            ToyLog.d(Web.IN_APP_WEB_VIEW, "NUIInAppWeb should be initialized")
            return
        }
        val container = view as FrameLayout
        val webView = NUIWebView(activity)
        webView.webViewListener = _webViewListener
        webView.load(nuiInAppWeb.request)
        webView.setWebViewLayout(nuiInAppWeb.webSettings)
        webView.chromeClient.delegate = getChromeClientDelegate()
        container.addView(webView)
        // Commands from nuiInAppWeb are handled here until mainScope is cancelled.
        mainScope.launch {
            nuiInAppWeb.screenActionFlow.collect {
                // IDLE is the reset state and triggers nothing.
                if (it == NUIINAppWebScreenAction.IDLE) {
                    return@collect
                }
                when {
                    it == NUIINAppWebScreenAction.CLOSE -> {
                        close()
                    }
                    it == NUIINAppWebScreenAction.GO_BACK -> {
                        goBack()
                    }
                    it is NUIINAppWebScreenAction.LOAD -> {
                        // LOAD and REFRESH act on the top web view only, while SETTING re-lays out
                        // all of them.
                        currentWebView().load(it.request)
                    }
                    it == NUIINAppWebScreenAction.REFRESH -> {
                        currentWebView().refresh()
                    }
                    it is NUIINAppWebScreenAction.SETTING -> {
                        container.setWebViewsLayout(it.settings)
                    }
                }
            }
        }
    }

    override val progressView: NUIProgressBar
        get() {
            // The progress bar gets the same layout params object as the current web view, so it
            // uses the same margins.
            val progressBar = currentWebView().progressBar
            progressBar.layoutParams = currentWebView().layoutParams as FrameLayout.LayoutParams
            return progressBar
        }
}
