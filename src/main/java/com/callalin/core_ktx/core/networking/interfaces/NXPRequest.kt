/*
 * Describes one HTTP call: URL parts, body values, headers and method, defaulting to POST, a JSON
 * content type, a retry count of 2 and empty request values.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPHttpMethod

interface NXPRequest {
    val baseUrl: String

    val path: String

    val requestValues: Map<String, Any>?
        get() = emptyMap()

    val headers: MutableMap<String, Any>
    val pathVariable: List<Pair<*, *>>?
    val additionalHeaders: Map<String, Any>?
    val contentType: String
        get() = "application/json; charset=utf-8"
    val retryCount: Int
        get() = 2

    val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
}
