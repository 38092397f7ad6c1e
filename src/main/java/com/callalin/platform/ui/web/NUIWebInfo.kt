/*
 * Holds the settings for opening one web page: address, title bar options, an optional POST body
 * and headers, a completion URL, and listeners keyed by URL scheme. The schemeActions field is
 * marked transient, so serializers that honor that JVM modifier leave the listeners out.
 */
package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

data class NUIWebInfo(
    var url: String,
    var hasTitleBar: Boolean = true,
    var isBackButtonHidden: Boolean = false,
    var title: String? = null,
    var postData: String? = null,
    var isEventWeb: Boolean = false,
    var headers: MutableMap<String, String>? = mutableMapOf(),
    @Transient
    var schemeActions: MutableMap<String, NUISchemeAction> = mutableMapOf(),
    var completionUrl: String? = null,
    /** Opened through InSign's single sign-on page, which then goes on to [url]. */
    var isInSignSSO: Boolean = false,
) {
    constructor(targetUrl: String) : this(url = targetUrl)

    fun addSchemeAction(
        scheme: String,
        schemeActionListener: NUIWebSchemeActionListener,
    ) {
        // A second action for the same scheme replaces the first.
        schemeActions[scheme] = NUISchemeAction(scheme, schemeActionListener)
    }

    /**
     * Leaves out isBackButtonHidden, completionUrl and isInSignSSO.
     */
    override fun toString(): String =
        "url:${url} titleBar:${hasTitleBar} title:${title} eventWeb:${isEventWeb} postData:${postData} headers:${headers} schemeActions:${schemeActions}"
}
