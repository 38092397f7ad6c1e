/*
 * Builds a POST to /v1/purchase that sends the stamp id, purchase data and delivery type from the
 * wrapped Purchase parameters, and passes the wrapped ticket to NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampPurchaseRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Purchase>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/purchase"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * Values are passed unchanged: unlike the issue request, empty strings are not filtered out,
     * so "" is sent as an empty value.
     */
    override var requestValues: Map<String, String> = mapOf(
        "stamp_id" to api.api.stampId,
        "purchase_data" to api.api.purchaseData,
        "delivery_type" to api.api.deliveryType
    )
}
