/*
 * Builds a GET to /v1/histories with the wrapped guid in the npsn query parameter. It does not
 * override requestValues, so whatever NXPStampRequestBase provides is used.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampPurchaseHistoriesRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
    /**
     * The guid is interpolated into the path string as it stands, and no encoding is applied here.
     */
    override val path: String = "/v1/histories?npsn=${api.api.guid}"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
}
