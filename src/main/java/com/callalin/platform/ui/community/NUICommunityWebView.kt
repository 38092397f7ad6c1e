/*
 * Hosts community pages in a web view and decides, for each URL, whether it goes to the
 * community's own screens through the link handler, to the handler's openBrowser, or to the base
 * client. The view also acts as listener for its own client, showing the progress bar while a page
 * loads and hiding it when loading finishes. The nested in-sign variant fills its parent, adds a
 * user agent suffix and a back button. Its loadInSignSSOUrlOnInApp sets isInSignSSO before
 * loading, so handleUrl skips its routing in that view.
 */
package com.callalin.platform.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.NUIWebChromeClient
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import java.net.URLEncoder

@SuppressLint("ViewConstructor")
open class NUICommunityWebView(
    val applicationContext: Context,
    val communityInfo: NUICommunityInfo,
    val handler: NUICommunityLinkHandler
) : NUIWebView(applicationContext), NUIWebViewListener {
    /**
     * While true, handleUrl skips its community routing and passes every URL to the base client.
     */
    var isInSignSSO = false

    init {
        // Set after the base has built its WebView; each load hands this client to the WebView again.
        webViewClient = NUICommunityWebViewClient(context)
    }

    override fun initWebView(webView: WebView) {
        super.initWebView(webView)

        // With multiple windows off, links that ask for a new window load in this same web view.
        webView.settings.setSupportMultipleWindows(false)
        // activity must be non-null when the base calls this, or the !! throws.
        webView.webChromeClient = NUIWebChromeClient(activity!!).apply {
            fileChooserPermissionTitle =
                NUILocaleManager.getString(context, R.string.npres_community_runtime_permission_title)
        }
    }

    override fun onStartedLoading(url: String?) {
        progressBar.visibility = VISIBLE
    }

    override fun onFinishedLoading(url: String?) {
        progressBar.visibility = GONE
    }

    /**
     * Errors are ignored, so the progress bar stays as the last start or finish callback set it.
     */
    override fun onReceivedError(url: String?, error: NUIError?) {
    }

    fun currentPageUrl(): String {
        // Empty string before any page has loaded.
        return webView.url ?: ""
    }

    fun appendUserAgent(userAgent: String) {
        webView.settings.apply {
            // The text is appended directly, so callers supply their own leading space.
            this.userAgentString = this.userAgentString + userAgent
        }
    }

    private inner class NUICommunityWebViewClient(context: Context) : NUIWebViewClient(context) {
        /**
         * Sends this client's load callbacks to the enclosing view.
         */
        override var webViewListener: NUIWebViewListener? = this@NUICommunityWebView

        override fun handleUrl(url: String, action: NUIWebViewClient.BrowserAction): Boolean {
            val uri = Uri.parse(url)
            val paths = uri.pathSegments
            val host = uri.host

            // Routing happens only for URLs whose host passes the isNull check, is not community
            // and arrives outside sign-in. Other URLs go straight to the base client.
            if (!NXStringUtil.isNull(host) && "community" != host && !isInSignSSO) {
                val firstPath = if (paths != null && paths.size > 0) paths[0] else ""
                // A first segment of sdk, in any case, returns false at once and reaches neither
                // the handler nor the base client.
                if ("sdk".equals(firstPath, ignoreCase = true)) {
                    return false
                }

                // A first segment equal to the community alias marks an in-app link:
                // /alias/board?x=1 calls handlePage with board and the encoded x.
                if (communityInfo.alias == firstPath) {
                    val secondPath: String? = if (paths!!.size >= 2) paths[1] else null
                    val parameters = HashMap<String, Any?>()

                    for (key in uri.queryParameterNames) {
                        var value : String? = null
                        try {
                            // Each query value is URL-encoded as UTF-8. If the caught exception is
                            // thrown, the key maps to null.
                            value = URLEncoder.encode(uri.getQueryParameter(key), "UTF-8")
                        } catch (e: java.io.UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        parameters[key] = value
                    }
                    // A missing, empty or main second segment switches to the home tab instead of
                    // opening a page.
                    if (secondPath == null || secondPath.isEmpty() || secondPath == "main") {
                        handler.changeTab(NUICommunityDialog.NUICommunityTab.HOME)
                    } else {
                        handler.handlePage(secondPath, parameters)
                    }
                    return true
                } else {
                    // Any other host goes to openBrowser and is reported as handled.
                    handler.openBrowser(uri)
                    return true
                }
            }

            return super.handleUrl(url, action)
        }
    }

    class NUICommunityInsignWebView(
        applicationContext: Context,
        communityInfo: NUICommunityInfo,
        handler: NUICommunityLinkHandler
    ) : NUICommunityWebView(applicationContext, communityInfo, handler) {
        /**
         * Assigned by loadInSignSSOUrlOnInApp; reading it earlier throws.
         */
        lateinit var insignWebUrl: String
        /**
         * Must be assigned before the back button is tapped, because the button calls it
         * unchecked.
         */
        lateinit var backButtonClickListener: () -> Unit

        init {
            this.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT)

            appendUserAgent(" TOYSDK-MOBILE/1.6.2")

            val backButton = ImageButton(applicationContext)
            val params = FrameLayout.LayoutParams(44.0f.dpToPx().toInt(), 44.0f.dpToPx().toInt())
            // This puts a 44 dp square button in the bottom end corner, 20 dp from the right and
            // bottom edges.
            params.gravity = Gravity.BOTTOM or Gravity.END
            params.rightMargin = 20.0f.dpToPx().toInt()
            params.bottomMargin = 20.0f.dpToPx().toInt()
            backButton.layoutParams = params
            backButton.background = null
            backButton.setImageResource(R.drawable.ic_community_insignweb_back)
            backButton.setOnClickListener(object : NUIClickListener() {
                override fun onSwallowClick(v: View) {
                    backButtonClickListener.invoke()
                }
            })
            addView(backButton)
        }

        fun loadInSignSSOUrlOnInApp(urlRequest: NUIWebURLRequest) {
            // The flag is set before load, so even the first navigation bypasses the community
            // routing.
            isInSignSSO = true
            insignWebUrl = urlRequest.url

            load(urlRequest)
        }
    }
}
