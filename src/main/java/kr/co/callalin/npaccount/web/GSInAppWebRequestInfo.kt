/*
 * Holds one in-app web request: its URL, optional headers, actions keyed by scheme, and two lists
 * of link URLs. GSInAppWeb turns it into a platform request.
 */
package kr.co.callalin.npaccount.web

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * As a data class, equals, hashCode and copy cover only url. Two requests with the same URL
 * compare equal whatever their actions, links or headers.
 */
data class GSInAppWebRequestInfo(var url: String = "") {
    val schemeActions: MutableMap<String, (scheme: String, data: String) -> Unit> =
        mutableMapOf()
    val webLinkURLs: MutableList<String> = mutableListOf()
    val inAppWebLinkURLs: MutableList<String> = mutableListOf()
    var requestHeader : MutableMap<String,String>? = mutableMapOf()

    /**
     * Returns the JSON serialization passed through orEmptyJsonString.
     */
    override fun toString(): String {
        return NXPJsonUtil.toJsonString(this).orEmptyJsonString()
    }
}
