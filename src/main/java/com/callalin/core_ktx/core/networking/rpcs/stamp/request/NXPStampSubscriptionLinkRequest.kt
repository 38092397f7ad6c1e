package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampSubscriptionLinkRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/subscription/link"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    override var requestValues: Map<String, String> = mapOf(
        "subscription_trx_id" to api.api.subscriptionTrxId,
        "vendor_purchase_data" to api.api.vendorPurchaseData
    )
}
