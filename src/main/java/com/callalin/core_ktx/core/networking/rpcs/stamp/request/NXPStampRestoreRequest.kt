/*
 * Builds a POST to /v1/restore/mp from the wrapped Restore parameters and passes the wrapped
 * ticket to NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampRestoreRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Restore>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/restore/mp"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * storeVendor is sent under the key user_type rather than under a key of its own name.
     */
    override var requestValues: Map<String, String> = mapOf(
        "user_id" to api.api.userId,
        "user_type" to api.api.storeVendor,
        "market_type" to api.api.marketType
    )
}
