/*
 * Exposes static-style entry points that create a GSInAppWeb, wire its listeners, show or load
 * pages, and read or write its settings. They take a nullable web instance and JSON strings rather
 * than typed objects. Each JSON input is parsed with NXPJsonUtil inside runCatching, so malformed
 * input falls back to a default instead of throwing. Callers create a web first and pass the
 * returned instance to every other method, and most methods do nothing when that instance is null.
 * Requests from showWithRequest and loadRequest have their scheme actions rebound to a supplied
 * listener before they are passed on.
 */
package kr.co.callalin.npaccount.jnisupport

import android.app.Activity
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.GSInAppWeb
import kr.co.callalin.npaccount.web.GSInAppWebRequestInfo
import kr.co.callalin.npaccount.web.NXPWebSettings
import kr.co.callalin.npaccount.web.listener.GSWebListener

object GSWebJNISupport {

    // NOTE: 함수의 순서 변경 및 기능 수정은 신중하게

    fun create(webSettingsStr: String): GSInAppWeb {
        // Stays null for an empty string or when parsing fails, which selects the no-argument
        // GSInAppWeb constructor below.
        var webInitSettings: NXPWebSettings? = null
        if (webSettingsStr.isNotEmpty()) {
            runCatching {
                webInitSettings = NXPJsonUtil.fromObject(webSettingsStr)
            }
        }

        return webInitSettings?.run {
            GSInAppWeb(margins, tag)
        } ?: GSInAppWeb()
    }

    fun setCloseListener(web: GSInAppWeb?, listener: NPCloseListener?) {
        if (web == null) return
        web.setOnCloseListener(listener)
    }

    fun setOnReceivedErrorListener(web: GSInAppWeb?, listener: GSWebListener?) {
        if (web == null) return
        // A handler is registered even when listener is null; it then just drops each result.
        web.setOnReceivedErrorListener { result -> listener?.onResult(result) }
    }

    fun setOnStartedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        if (web == null) return
        web.setOnStartedLoadingListener { result -> listener?.onResult(result) }
    }

    fun setOnFinishedLoadingListener(web: GSInAppWeb?, listener: GSWebListener?) {
        if (web == null) return
        web.setOnFinishedLoadingListener { result -> listener?.onResult(result) }
    }

    fun showWithUrl(web: GSInAppWeb?, activity: Activity, url: String? = "about:blank") {
        if (web == null) return
        // A null url becomes about:blank, the same as the default.
        showWithRequest(web, activity, GSInAppWebRequestInfo(url ?: "about:blank"))
    }

    fun showWithRequest(
        web: GSInAppWeb?,
        activity: Activity,
        requestString: String?,
        listener: NXPWebSchemeActionListener?
    ) {
        var requestInfo: GSInAppWebRequestInfo? = null
        // A null, empty or unparseable string leaves requestInfo null, so an about:blank request
        // is shown instead; parsing still runs when web is null.
        if (!requestString.isNullOrEmpty()) {
            runCatching {
                val parsedInfo: GSInAppWebRequestInfo? = NXPJsonUtil.fromObject(requestString)
                parsedInfo?.apply {
                    this.schemeActions?.let {
                        listener?.run {
                            // Each scheme action value is replaced by a lambda that forwards
                            // scheme and data to listener; with no listener the parsed values are
                            // kept unchanged.
                            for (item in it.entries) {
                                item.setValue { scheme, schemeData ->
                                    listener.actionPerformed(scheme, schemeData)
                                }
                            }
                        }
                    }
                }
                requestInfo = parsedInfo
            }
        }
        if (web == null) return
        showWithRequest(web, activity, requestInfo ?: GSInAppWebRequestInfo("about:blank"))
    }

    private fun showWithRequest(
        web: GSInAppWeb,
        activity: Activity,
        request: GSInAppWebRequestInfo
    ) {
        web.show(activity, request)
    }

    fun goBack(web: GSInAppWeb?) {
        web?.goBack()
    }

    fun canGoBack(web: GSInAppWeb?): Boolean {
        return web?.canGoBack() ?: false
    }

    /**
     * Unlike showWithUrl, a null url becomes an empty string, not about:blank.
     */
    fun loadUrl(web: GSInAppWeb?, url: String? = "") {
        web?.let {
            loadWithRequest(web, GSInAppWebRequestInfo(url ?: ""))
        }
    }

    fun loadRequest(
        web: GSInAppWeb?,
        requestString: String? = "{}",
        listener: NXPWebSchemeActionListener? = null
    ) {
        var requestInfo: GSInAppWebRequestInfo? = null
        // Only null is skipped here, so an empty string still reaches the parser; a failed parse
        // falls back to about:blank, as in showWithRequest.
        if (requestString != null) {
            runCatching {
                val parsedInfo: GSInAppWebRequestInfo? = NXPJsonUtil.fromObject(requestString)
                parsedInfo?.apply {
                    this.schemeActions?.let {
                        listener?.run {
                            for (item in it.entries) {
                                item.setValue { scheme, schemeData ->
                                    listener.actionPerformed(scheme, schemeData)
                                }
                            }
                        }
                    }
                }
                requestInfo = parsedInfo
            }
        }
        web?.let {
            loadWithRequest(web, requestInfo ?: GSInAppWebRequestInfo("about:blank"))
        }
    }

    private fun loadWithRequest(web: GSInAppWeb, request: GSInAppWebRequestInfo) {
        web.load(request)
    }

    fun close(web: GSInAppWeb?) {
        if (web == null) return
        return web.close()
    }

    fun setWebSettings(web: GSInAppWeb?, settingsStr: String?) {
        web?.let {
            runCatching {
                // If parsing fails or yields null, the !! below throws inside runCatching and the
                // current margins stay as they were; only margins are applied, and tag is not.
                val webSettings: NXPWebSettings? = NXPJsonUtil.fromObject(settingsStr.orEmptyJsonString())
                web.marginSetting = webSettings!!.margins
            }
        }
    }

    fun getWebSettings(web: GSInAppWeb?): String {
        return runCatching {
            // This return exits getWebSettings directly with an empty JSON object; any
            // serialization failure also yields "{}" through getOrDefault.
            if (web == null) return "{}"
            NXPJsonUtil.toJsonString(
                NXPWebSettings()
                    .apply {
                        margins = web.marginSetting
                        tag = web.tag
                    }
            ).orEmptyJsonString()
        }.getOrDefault("{}")
    }
}
