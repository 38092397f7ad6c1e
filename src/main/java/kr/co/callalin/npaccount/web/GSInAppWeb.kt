/*
 * Wraps a platform in-app web view and translates its callbacks into SDK results. The constructor
 * stores margin and tag settings and installs one view listener. That listener builds an
 * NXPToyWebResult, stamped with the InAppWebView request tag, for each start, finish or error. It
 * then hands the result to whichever lambda is stored at that moment. Requests go through
 * toNuiWebUrlRequest before reaching show or load.
 */
package kr.co.callalin.npaccount.web

import android.app.Activity
import android.graphics.Rect

import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.result.NXPToyWebResult

/**
 * The tag is both the web settings tag and the screenName reported on close.
 */
class GSInAppWeb @JvmOverloads constructor(marginSetting: Rect = Rect(0, 0, 0, 0), val tag: String = "DefaultWeb") {
    private val nuiInAppWeb = NUIInAppWeb()
    /**
     * A null listener means the matching event is dropped.
     */
    private var startedLoadingListener: ((NXPToyWebResult) -> Unit)? = null
    private var finishedLoadingListener: ((NXPToyWebResult) -> Unit)? = null
    private var receivedErrorListener: ((NXPToyWebResult) -> Unit)? = null

    init {
        nuiInAppWeb.webSettings = NUIWebSettings(marginSetting, tag)
        // The listener reads the three lambda fields only when a callback fires. Setters called
        // after construction therefore take effect without reinstalling it.
        setWebListener(nuiInAppWeb)
    }
    private fun setWebListener(inappWeb: NUIInAppWeb) {
        inappWeb.webViewListener = object : NUIWebViewListener {
            override fun onFinishedLoading(url: String?) {
                finishedLoadingListener?.invoke(
                    NXPToyWebResult().apply {
                        result.url = url
                        requestTag = NXToyRequestTag.InAppWebView.value
                    }
                )
            }

            override fun onReceivedError(url: String?, error: NUIError?) {
                // A null error yields code 0 with empty message and detail. Here the request tag
                // goes through the constructor, unlike the other two callbacks.
                receivedErrorListener?.invoke(NXPToyWebResult(error?.code ?: 0, error?.message ?: "", error?.detail ?: "", NXToyRequestTag.InAppWebView.value).apply {
                    result.url = url
                })
            }

            override fun onStartedLoading(url: String?) {
                startedLoadingListener?.invoke(NXPToyWebResult().apply {
                    result.url = url
                    requestTag = NXToyRequestTag.InAppWebView.value
                })
            }
        }
    }

    fun show(activity: Activity, url: String) {
        nuiInAppWeb.show(activity, url)
    }

    fun show(activity: Activity, request: GSInAppWebRequestInfo) {
        nuiInAppWeb.show(activity, request.toNuiWebUrlRequest())
    }

    /**
     * The bare URL becomes a request with an empty header map and no scheme actions or link URLs.
     */
    fun load(url: String) {
        this.load(GSInAppWebRequestInfo(url))
    }

    fun load(request: GSInAppWebRequestInfo) {
        nuiInAppWeb.load(request.toNuiWebUrlRequest())
    }

    fun close() {
        nuiInAppWeb.close()
    }

    fun setOnFinishedLoadingListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.finishedLoadingListener = listener
    }

    fun setOnStartedLoadingListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.startedLoadingListener = listener
    }

    fun setOnReceivedErrorListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.receivedErrorListener = listener
    }

    /**
     * Each call replaces the platform close listener. Passing null still installs a lambda, which
     * then does nothing.
     */
    fun setOnCloseListener(listener: NPCloseListener?) {
        nuiInAppWeb.closeListener = {
            listener?.onClose(
                NXToyCloseResult().apply {
                    screenName = tag
                    requestTag = NXToyRequestTag.InAppWebView.value
                }
            )
        }
    }

    fun goBack() {
        nuiInAppWeb.goBack()
    }

    fun canGoBack(): Boolean = nuiInAppWeb.canGoBack()

    /**
     * The getter reads margins from the current settings. The setter replaces the whole settings
     * object, keeping the same tag.
     */
    var marginSetting: Rect
        get() = nuiInAppWeb.webSettings.margins
        set(newSetting) {
            nuiInAppWeb.webSettings = NUIWebSettings(newSetting,tag)
        }

    /**
     * Runs on every show or load with a request object. Each stored scheme lambda is wrapped in a
     * NUIWebSchemeActionListener under its key. Web link and in-app link URLs are added in list
     * order, and the header map is assigned as is, including null.
     */
    private fun GSInAppWebRequestInfo.toNuiWebUrlRequest(): NUIWebURLRequest {
        val result= NUIWebURLRequest(this.url)
        result.requestHeader = this.requestHeader
        this.schemeActions.forEach {entry ->
            result.setSchemeAction(entry.key, NUIWebSchemeActionListener { scheme, data ->
                entry.value(scheme, data)
            })
        }
        this.webLinkURLs.forEach {
            result.addWebLinkURL(it)
        }
        this.inAppWebLinkURLs.forEach {
            result.addInAppWebLinkURL(it)
        }
        return result
    }
}
