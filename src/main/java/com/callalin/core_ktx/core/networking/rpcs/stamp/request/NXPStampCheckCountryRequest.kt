/*
 * Builds a POST to /v1/check/country. It sends three values taken from the wrapped CheckCountry
 * parameters, adds no extra headers or path variables, and passes the wrapped ticket to
 * NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampCheckCountryRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/check/country"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * The keys differ from the source properties: projectId is sent as client_id, externalUserId
     * as user_id and code as item_code.
     */
    override var requestValues: Map<String, String> = mapOf(
        "client_id" to api.api.projectId,
        "user_id" to api.api.externalUserId,
        "item_code" to api.api.code
    )
}
