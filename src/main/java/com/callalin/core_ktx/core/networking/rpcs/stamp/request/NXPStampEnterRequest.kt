/*
 * Builds a GET to /v1/enter from the wrapped Enter parameters and passes the wrapped ticket to
 * NXPStampRequestBase, with no extra headers or path variables.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampEnterRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Enter>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/v1/enter"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * The keys differ from the source properties: packageSuffix is sent as package_name and
     * projectId as client_id.
     */
    override var requestValues: Map<String, String> = mapOf(
        "market_type" to api.api.marketType,
        "client_id" to api.api.projectId,
        "package_name" to api.api.packageSuffix
    )
}
