/*
 * Builds a POST to /v1/finish from the server-side Finish parameters and passes the wrapped ticket
 * to NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampFinishRequest(
    api: NXPStampApi<NXPStampApi.ServerApi.Finish>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/finish"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * Only stamp_token varies per call, because finish_type is always the literal "normal", so
     * this class cannot send any other finish type.
     */
    override var requestValues: Map<String, String> = mapOf(
        "stamp_token" to api.api.stampToken,
        "finish_type" to "normal"
    )
}
