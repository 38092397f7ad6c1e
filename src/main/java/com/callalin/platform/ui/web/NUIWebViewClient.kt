/*
 * Drives a WebView's navigation and error handling. Page start and finish are logged and forwarded
 * to webViewListener. Load errors from either onReceivedError overload go to one private handler,
 * which maps the WebView code to an NXToyErrorCode and a message, shows a toast for network
 * failures or a dialog otherwise, then notifies the listener. Navigations go from
 * shouldOverrideUrlLoading into handleUrl, which tries registered scheme actions, the toy openurl
 * scheme, and the link prefix lists from urlRequest. Failing those, http URLs load in place and
 * other URLs go to a BrowserAction that opens them outside the WebView. urlRequest and
 * webViewListener are read at each callback, so they can be assigned after construction.
 */
package com.callalin.platform.ui.web

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.Locale

open class NUIWebViewClient(
    private val context: Context
) : WebViewClient() {

    /**
     * Keys are matched case-insensitively as URL prefixes. handleURLScheme merges urlRequest's
     * actions into this map on every call, so entries build up, and a key supplied by urlRequest
     * replaces an existing entry with the same key.
     */
    open var schemeActions: MutableMap<String, NUISchemeAction> = mutableMapOf()
    open var webViewListener: NUIWebViewListener? = null
    /**
     * Supplies the scheme actions and the two prefix lists used by handleUrl; while it is null,
     * only the toy scheme and the http/other split apply.
     */
    open var urlRequest: NUIWebURLRequest? = null

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        ToyLog.dd("onPageStarted: $url\n" + "title:" + view.title)
        webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        ToyLog.dd("onPageFinished(). url : $url\ntitle:${view.title}\nprogress: ${view.progress}")
        webViewListener?.onFinishedLoading(url)
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        ToyLog.d(Web.WEB_VIEW, "onReceivedError. errorCode $errorCode description $description url $failingUrl")
        // Below API 23 only this overload is delivered, so it feeds the same shared handler as the
        // request-based one.
        onReceivedError(errorCode, description, failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // On API 23 and later this callback also fires for subresources such as images or iframes;
        // those are ignored so only main-frame failures are reported. A null error maps to code 0 and the
        // "Unknown Error" case; null description or URL become the text "null".
        if (request?.isForMainFrame == false) return
        onReceivedError(error?.errorCode ?: 0, error?.description.toString(), request?.url.toString())
    }

    private fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        ToyLog.d(Web.WEB_VIEW, "onReceivedError. errorCode $errorCode description $description url $failingUrl")

        val appContext = context.applicationContext
        // Locale.US keeps the digits ASCII; for example, code -2 with description
        // "net::ERR_NAME_NOT_RESOLVED" gives "Error Code : -2, net::ERR_NAME_NOT_RESOLVED".
        val rawMessage = String.format(Locale.US, "Error Code : %d, %s", errorCode, description)

        val (code, message) = when (errorCode) {
            WebViewClient.ERROR_UNSAFE_RESOURCE -> NXToyErrorCode.WEBVIEW_UNSAFE_RESOURCE.code to "Resource load was cancelled by Safe Browsing"
            WebViewClient.ERROR_TOO_MANY_REQUESTS -> NXToyErrorCode.WEBVIEW_TOO_MANY_REQUESTS.code to "Too many requests during this load"
            WebViewClient.ERROR_AUTHENTICATION -> NXToyErrorCode.WEBVIEW_FAILED_AUTHENTICATION.code to "User authentication failed on server"
            WebViewClient.ERROR_BAD_URL -> NXToyErrorCode.WEBVIEW_BAD_URL.code to "Malformed URL"
            // Both codes are reported as INVALID_NETWORK, which routes them to the toast below.
            // Their text comes from getWebViewClientErrorText.
            WebViewClient.ERROR_CONNECT,
            WebViewClient.ERROR_UNKNOWN -> NXToyErrorCode.INVALID_NETWORK.code to getWebViewClientErrorText(appContext, errorCode)
            WebViewClient.ERROR_HOST_LOOKUP -> {
                // A disconnected device reports a host lookup failure with this description
                val networkCode = if (description?.contains("ERR_INTERNET_DISCONNECTED") == true) {
                    NXToyErrorCode.NETWORK_UNAVAILABLE.code
                } else {
                    NXToyErrorCode.INVALID_NETWORK.code
                }
                networkCode to NUILocaleManager.getString(appContext, R.string.npres_check_network)
            }
            WebViewClient.ERROR_FAILED_SSL_HANDSHAKE -> NXToyErrorCode.WEBVIEW_FAILED_SSL_HANDSHAKE.code to "Failed to perform SSL handshake"
            WebViewClient.ERROR_FILE -> NXToyErrorCode.WEBVIEW_FILE_ERROR.code to "Generic file error"
            WebViewClient.ERROR_FILE_NOT_FOUND -> NXToyErrorCode.WEBVIEW_FILE_NOT_FOUND.code to "File not found"
            WebViewClient.ERROR_IO -> NXToyErrorCode.WEBVIEW_IO_ERROR.code to "Failed to read or write to the server"
            WebViewClient.ERROR_PROXY_AUTHENTICATION -> NXToyErrorCode.WEBVIEW_FAILED_PROXY_AUTHENTICATION.code to "User authentication failed on proxy"
            WebViewClient.ERROR_REDIRECT_LOOP -> NXToyErrorCode.WEBVIEW_REDIRECT_LOOP.code to "Too many redirects"
            WebViewClient.ERROR_TIMEOUT -> NXToyErrorCode.NETWORK_TIMEOUT.code to "Connection timed out"
            WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME -> NXToyErrorCode.WEBVIEW_UNSUPPORTED_AUTH_SCHEME.code to "Unsupported authentication scheme (not basic or digest)"
            WebViewClient.ERROR_UNSUPPORTED_SCHEME -> NXToyErrorCode.WEBVIEW_UNSUPPORTED_SCHEME.code to "Unsupported URI scheme"
            else -> NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.code to "Unknown Error"
        }

        // The failing URL travels as the Throwable's message, so a null URL leaves that message
        // null.
        val toyError = NUIError(code, message, rawMessage, Throwable(failingUrl))

        // Network problems are shown as a toast, everything else as a dialog
        if (toyError.code == NXToyErrorCode.INVALID_NETWORK.code ||
            toyError.code == NXToyErrorCode.NETWORK_UNAVAILABLE.code ||
            toyError.code == NXToyErrorCode.NETWORK_TIMEOUT.code) {

            NXToastUtil.show(appContext, toyError.message, Toast.LENGTH_SHORT)
        } else {
            // Unlisted codes would otherwise show the generic "Unknown Error", so the dialog shows
            // the WebView's own description instead. On API 23 and later, when the error is null,
            // that description is the text "null".
            val msg = if (toyError.code == NXToyErrorCode.WEBVIEW_UNKNOWN_ERROR.code) description else toyError.message

            val dialog = NUIAlertDialog(context).apply {
                setMessage(msg)
                setPositiveButton(NUILocaleManager.getString(appContext, R.string.confirm), null)
            }
            dialog.show()
        }

        // Runs after the toast or dialog in every branch, so listeners always see the mapped
        // error.
        webViewListener?.onReceivedError(failingUrl, toyError)
    }

    /**
     * Returning true stops the WebView from loading the URL. Returning false lets it load
     * normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing request is left for the WebView to handle itself.
        if (request == null) return false

        val urlString = request.url.toString()
        return if (urlString.isNotEmpty()) {
            // The BrowserAction captures urlString. handleUrl invokes it only when the URL should
            // leave the WebView.
            handleUrl(urlString, object : BrowserAction {
                override fun openBrowser() {
                    if (urlString.startsWith("intent://")) {
                        // Launch the target app if installed, otherwise fall back to the browser or the store page
                        try {
                            val intent = Intent.parseUri(urlString, Intent.URI_INTENT_SCHEME)
                            intent?.let {
                                // Adding the browsable category and clearing component and
                                // selector means the parsed URI cannot name an explicit target.
                                // Resolution then goes through ordinary intent filters.
                                it.addCategory(Intent.CATEGORY_BROWSABLE)
                                it.component = null
                                it.selector = null
                                // MATCH_DEFAULT_ONLY counts only activities that also declare the
                                // default category, which is what startActivity would resolve.
                                val resolves = context.packageManager.resolveActivity(
                                    it, PackageManager.MATCH_DEFAULT_ONLY
                                )
                                if (resolves != null) {
                                    // Assigning flags replaces any flags parsed from the URI with
                                    // just NEW_TASK.
                                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    context.startActivity(it)
                                } else {
                                    // This extra comes from an S.browser_fallback_url entry in the
                                    // intent URI.
                                    if (it.hasExtra("browser_fallback_url")) {
                                        val fallbackUrl = it.getStringExtra("browser_fallback_url")
                                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                                    } else {
                                        // With no fallback and no package, openBrowser returns
                                        // without opening anything.
                                        val packageName = it.`package` ?: return
                                        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                        context.startActivity(marketIntent)
                                    }
                                }
                            }
                        } catch (e: URISyntaxException) {
                            // Thrown by parseUri for an intent URI it cannot parse. Failures from
                            // startActivity fall to the general catch below.
                            ToyLog.d(Web.WEB_VIEW, "parseUri exception:${e.message}")
                        } catch (e: Exception) {
                            ToyLog.d(Web.WEB_VIEW, "startActivity exception:${e.message}")
                        }
                    } else {
                        // Non-intent URLs, such as mailto: or tel:, are handed to any app that
                        // views them. If no app resolves, the exception is logged and nothing
                        // opens.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                            intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            ToyLog.d(Web.WEB_VIEW, "Exception occurred while openBrowser :$e")
                            e.printStackTrace()
                        }
                    }
                }
            })
        } else {
            // An empty URL string leaves the navigation to the WebView.
            false
        }
    }

    /**
     * Checks run in a fixed order and the first match decides the result. For example, "mailto:x"
     * with no lists configured passes every check, calls openBrowser, and returns true. Subclasses
     * overriding this must keep the same true and false meaning as shouldOverrideUrlLoading.
     */
    open fun handleUrl(url: String, action: NUIWebViewClient.BrowserAction): Boolean {
        if (url.isBlank()) return false
        if (url.startsWith("about:blank")) return false
        if (handleURLScheme(url)) return true
        if (handleToyScheme(url)) return true
        // A non-empty in-app list decides on its own, so webLinkURLs is never consulted while it
        // is set.
        if (urlRequest?.inAppWebLinkURLs?.isNotEmpty() == true) {
            return handleInAppWebLink(url, action)
        } else if (handleWebLink(url)) {
            return true
        } else if (url.startsWith("http")) {
            return false
        } else {
            action.openBrowser()
        }
        return true
    }

    private fun handleURLScheme(url: String): Boolean {
        urlRequest?.schemeActions?.let { schemeActions.putAll(it) }
        if (schemeActions.isEmpty()) return false

        val lowerCase = url.lowercase(Locale.getDefault())

        for (urlScheme in schemeActions.keys) {
            val scheme = urlScheme.lowercase(Locale.getDefault())
            if (lowerCase.startsWith(scheme)) {
                val value = schemeActions[urlScheme] ?: continue
                val action = value.schemeActionListener
                val parts = url.split("?")
                val data = if (parts.size >= 2) parts[1] else ""

                ToyLog.d(Web.WEB_VIEW, "Call scheme : $urlScheme / data : $data / action : $action")
                action.actionPerformed(urlScheme, data)
                return true
            }
        }
        return false
    }

    private fun handleWebLink(url: String): Boolean {
        // Returns false when urlRequest, its list, or the list's contents are missing.
        if (urlRequest?.webLinkURLs?.isEmpty() != false) return false

        val currentUrl = url.lowercase(Locale.getDefault())
        urlRequest?.webLinkURLs?.forEach { webLink ->
            val link = webLink.lowercase(Locale.getDefault())
            if (currentUrl.startsWith(link)) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    ToyLog.d(Web.WEB_VIEW, "Exception occurred while startActivity :$e")
                    e.printStackTrace()
                }
                // The navigation counts as handled even when startActivity failed, so the WebView
                // does not load the link either.
                return true
            }
        }
        return false
    }

    private fun handleToyScheme(url: String): Boolean {
        val lowerCase = url.lowercase(Locale.getDefault())
        // Once the prefix matches, the URL is consumed even if no target is opened.
        if (lowerCase.startsWith("toy://webview/openurl?")) {
            handleToyOpenUrlScheme(url)
            return true
        }
        return false
    }

    private fun handleToyOpenUrlScheme(currentUrl: String) {
        try {
            val uri = Uri.parse(currentUrl)
            val encodedTargetUrl = uri.getQueryParameter("url")
            // A missing or blank url parameter ends here, with nothing opened.
            if (encodedTargetUrl.isNullOrBlank()) return

            // The value getQueryParameter returned is passed through URLDecoder with UTF-8 before
            // being opened outside the WebView. Any exception, including a bad escape or no
            // matching app, is only printed.
            val targetUrl = URLDecoder.decode(encodedTargetUrl, "UTF-8")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)).apply {
                flags = (Intent.FLAG_ACTIVITY_SINGLE_TOP
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleInAppWebLink(url: String, action: NUIWebViewClient.BrowserAction): Boolean {
        val currentUrl = url.lowercase(Locale.getDefault())
        val isInAppUrl = urlRequest?.inAppWebLinkURLs?.any { webLink ->
            currentUrl.startsWith(webLink.lowercase(Locale.getDefault()))
        } ?: false

        if (!isInAppUrl) {
            action.openBrowser()
            return true
        }
        return false
    }

    /**
     * Unmatched codes return an empty string, which the ERROR_UNKNOWN branch above would then show
     * as the toast text. The check-network text is read from NUILocaleManager's localized context.
     */
    private fun getWebViewClientErrorText(context: Context, errorCode: Int): String {
        return when (errorCode) {
            WebViewClient.ERROR_CONNECT,
            WebViewClient.ERROR_HOST_LOOKUP,
            -1 ->
                NUILocaleManager.localizedContext(context).getString(R.string.npres_check_network)
            else ->
                ""
        }
    }

    /**
     * Lets handleUrl stay unaware of how external opening is done. The only implementation here is
     * the anonymous one built per navigation.
     */
    interface BrowserAction {
        fun openBrowser()
    }
}
