package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampSubscriptionIssueRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/subscription/issue"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    override var requestValues: Map<String, String> = mapOf(
        "client_id" to api.api.clientId,
        "package_name" to api.api.packageName,
        "user_id" to api.api.userId,
        "product_type" to api.api.productType,
        "market_type" to api.api.marketType,
        "game_product_id" to api.api.gameProductId,
        "issue_type" to api.api.issueType,
        "issue_type_description" to api.api.issueTypeDescription,
        "service_payload" to api.api.servicePayload,
        "service_payload_signature" to api.api.servicePayloadSignature
    )
}
