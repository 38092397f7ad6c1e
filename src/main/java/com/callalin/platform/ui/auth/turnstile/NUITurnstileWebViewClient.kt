/*
 * Web view client for the challenge dialog: it sends links to the provider's own site to an
 * external browser and passes every other non-blank URL to the base client.
 */
package com.callalin.platform.ui.auth.turnstile

import android.content.Context
import android.content.Intent
import androidx.core.net.toUri
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.web.NUIWebViewClient

internal class NUITurnstileWebViewClient(private val context: Context) : NUIWebViewClient(context) {

    private fun openExternalBrowser(url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, url.toUri())
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK. Failures such as having no matching browser
            // are logged, not thrown.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(browserIntent)
        } catch (e: Exception) {
            ToyLog.e(Web.WEB_VIEW, "Exception while opening browser: $e")
        }
    }

    override fun handleUrl(url: String, action: BrowserAction): Boolean {
        ToyLog.dd("handleUrl: $url")
        if (url.isBlank()) {
            return false
        }

        // Such links return true without reaching super.handleUrl.
        if (url.startsWith("https://www.cloudflare.com")) {
            openExternalBrowser(url)
            return true
        }

        return super.handleUrl(url, action)
    }
}
