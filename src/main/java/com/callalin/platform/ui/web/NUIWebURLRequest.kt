/*
 * Collects what one page load needs: the URL, optional headers, listeners keyed by URL scheme, and
 * two lists of link URLs that callers append to.
 */
package com.callalin.platform.ui.web

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

class NUIWebURLRequest(var url: String) {
    /**
     * A null or empty map makes NUIWebView.load call loadUrl without headers.
     */
    var requestHeader: Map<String, String>? = emptyMap()
    val schemeActions: MutableMap<String, NUISchemeAction> = mutableMapOf()
    val webLinkURLs: MutableList<String> = mutableListOf()
    val inAppWebLinkURLs: MutableList<String> = mutableListOf()

    fun setSchemeAction(
        scheme: String,
        schemeActionListener: NUIWebSchemeActionListener,
    ) {
        // A repeated scheme replaces its earlier action.
        schemeActions[scheme] = NUISchemeAction(scheme, schemeActionListener)
    }

    fun addWebLinkURL(url: String) {
        webLinkURLs.add(url)
    }

    fun addInAppWebLinkURL(url: String) {
        inAppWebLinkURLs.add(url)
    }

    /**
     * Falls back to "{}" when the JSON helper returns null.
     */
    override fun toString(): String = NXPJsonUtil.toJsonString(this) ?: "{}"
}
