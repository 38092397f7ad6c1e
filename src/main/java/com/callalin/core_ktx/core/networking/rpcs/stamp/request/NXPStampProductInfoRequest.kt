/*
 * Builds a GET whose path carries both inputs, /v1/{marketType}/product/{productId}, and passes
 * the wrapped ticket to NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampProductInfoRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Product>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    override val path: String = "/v1/${api.api.marketType}/product/${api.api.productId}"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * This is null because every input travels in the path, so this request supplies no request
     * values of its own.
     */
    override var requestValues: Map<String, Any>? = null
}
