/*
 * Runs the beanfun web login in a WebView dialog and watches each navigation for the redirect that
 * carries the token. The caller sets success, fail and close callbacks. Each wrapper clears all
 * three before it runs the caller's code, so once one of them has fired, the stored callbacks are
 * gone and none is called again through these fields.
 */
package kr.co.callalin.android.sns.beanfun

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.base.NUIDialogBase

import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.toy.android.ui.board.NPWebDialogBase
import kr.co.callalin.toy.android.ui.board.NXPWebDialog

class NUIBeanfunLoginWebDialog : NXPWebDialog() {

    private var successListener: ((String, String) -> Unit)? = null
    private var failListener: (() -> Unit)? = null

    override fun getDialogName() = "NUIBeanfunLoginWebDialog"

    override fun getWebViewClient(): WebViewClient = object : NPWebDialogBase.NPWebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            ToyLog.dd("shouldOverrideUrlLoading: ${request?.url}")
            val url = request?.url.toString()

            // Any page under this prefix ends the login: the token is read from the URL and
            // returning true stops the WebView from loading the page. For
            // .../view/x?a=1&access_token=abc&expired_at=99 the substring from access_token onward
            // is parsed, giving abc and 99; a missing value becomes an empty string.
            if (url.startsWith("https://galaxy.beanfun.com/webapi/view/")) {
                val tokenIndex = url.indexOf("access_token")
                val accessTokenRelatedUrl = if (tokenIndex >= 0) url.substring(tokenIndex) else ""
                val parameters = NXPStringUtil.parseQueryString(accessTokenRelatedUrl)
                val accessToken = parameters["access_token"] ?: ""
                val expiredAt = parameters["expired_at"] ?: ""
                successListener?.invoke(accessToken, expiredAt)
                return true
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    fun setCloseListener(listener: () -> kotlin.Unit) {
        closeListener = NPCloseListener { releaseCallback();listener() }
    }

    private fun releaseCallback() {
        successListener = null
        failListener = null
        closeListener = null
    }

    fun setSuccessListener(listener: (String, String) -> kotlin.Unit) {
        successListener = { accessToken, expiredAt ->
            releaseCallback()
            listener(accessToken, expiredAt)
        }
    }

    fun setFailListener(listener: () -> kotlin.Unit) {
        failListener = {
            releaseCallback()
            listener()
        }
    }

    companion object {
        fun newInstance(activity: Activity?, webInfo: NXPWebInfo): NUIBeanfunLoginWebDialog {
            val fragment = NUIBeanfunLoginWebDialog()
            fragment.arguments = Bundle().apply {
                // activity must not be null, since the !! throws otherwise.
                putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity!!))
                putString("web_info", NXJsonUtil.toJsonString(webInfo))
                putBoolean("isLegacyUi", true)
            }
            return fragment
        }
    }
}
