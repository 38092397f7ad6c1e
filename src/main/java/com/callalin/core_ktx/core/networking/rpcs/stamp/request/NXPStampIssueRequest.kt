/*
 * Builds the POST to /v1/issue. Ten required values always go into a mutable, insertion-ordered
 * map, and the apply block then appends optional fields. toMap() returns a read-only copy of that
 * map as requestValues, so any change to the optional rules belongs inside the block, before the
 * copy is taken.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampIssueRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.Issue>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/issue"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    /**
     * Because mutableMapOf keeps insertion order, the required keys come first, followed by the
     * optional ones in the order they are checked below.
     */
    override var requestValues: Map<String, Any> = mutableMapOf<String, Any>(
        "client_id" to api.api.clientId,
        "package_name" to api.api.packageName,
        "user_id" to api.api.userId,
        "user_type" to api.api.userType,
        "market_type" to api.api.marketType,
        "product_id" to api.api.productId,
        "issue_type" to api.api.issueType,
        "game_meta" to api.api.gameMeta,
        "service_payload" to api.api.servicePayload,
        "stamp_payload" to api.api.stampPayload
    ).apply {
        // Each optional string is added only when it is non-null and non-empty, so a null or ""
        // productName leaves product_name out entirely rather than sending an empty value.
        api.api.productName?.let {
            if (it.isNotEmpty()) apply {
                put("product_name", it)
            }
        }
        api.api.price?.let {
            if (it.isNotEmpty()) apply {
                put("price", it)
            }
        }
        api.api.productMeta?.let {
            if (it.isNotEmpty()) apply {
                put("product_meta", it)
            }
        }
        // For example, "Y" is sent as "Y", "y" or "yes" is sent as "", and null or "" leaves the
        // key out.
        api.api.presentFlag?.let {
            if (it.isNotEmpty()) apply {
                // Only "Y" or "N" are passed through; anything else is sent as empty
                put("present_flag", if (it == "Y" || it == "N") it else "")
            }
        }
        api.api.presentMeta?.let {
            if (it.isNotEmpty()) apply {
                put("present_meta", it)
            }
        }
        api.api.inflowPath?.let {
            if (it.isNotEmpty()) apply {
                put("inflow_path", it)
            }
        }
        // quantity is sent as a string only when it is above one: 3 gives "3", while 1, 0 or a
        // negative value leaves the key out.
        if (api.api.quantity > 1) apply {
            put("quantity", api.api.quantity.toString())
        }
        api.api.cartId?.let {
            if (it.isNotEmpty()) apply {
                put("cart_id", it)
            }
        }
    }.toMap()
}
