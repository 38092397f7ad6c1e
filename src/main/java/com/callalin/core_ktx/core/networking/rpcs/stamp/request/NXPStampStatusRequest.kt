/*
 * Builds a POST to /v1/stamp/status that sends only the wrapped stampId, under stamp_id. It passes
 * the wrapped ticket to NXPStampRequestBase and adds no extra headers or path variables.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampStatusRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/stamp/status"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    override var requestValues: Map<String, String> = mapOf("stamp_id" to api.api.stampId)
}
