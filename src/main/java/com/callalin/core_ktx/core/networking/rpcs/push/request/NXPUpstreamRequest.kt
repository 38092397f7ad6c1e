/*
 * Builds a request to a caller-given URL, which replaces the push base URL and uses an empty path;
 * its body is built from fields of the message and button maps.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

class NXPUpstreamRequest(
    val url: String,
    val buttonInfo: Map<String, Any?>,
    val message: Map<String, Any?>
) : NXPPushRequestBase() {
    override var requestValues: Map<String, Any>
    override val baseUrl: String
        get() = url
    override val path: String
        get() = ""
    override val pathVariable: List<Pair<String, Any>>?
        get() = null

    init {
        // A missing or null message field becomes an empty string.
        val npsn = message["npsn"] ?: ""
        val token = message["token"] ?: ""
        val meta = message["metaString"] ?: ""
        val timestamp = message["timestamp"] ?: ""

        // index falls back to 0 when absent or not a Number; a Double 2.7 becomes 2.
        val index = (buttonInfo["index"] as? Number)?.toInt() ?: 0
        val name = buttonInfo["name"] ?: ""

        requestValues = mapOf(
            "npsn" to npsn,
            "token" to token,
            "meta" to meta,
            "timestamp" to timestamp,
            "index" to index,
            "name" to name
        )
    }
}
