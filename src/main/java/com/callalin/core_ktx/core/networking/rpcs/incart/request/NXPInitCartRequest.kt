/*
 * Describes the Incart POST that initializes a cart for a shop from a token. It sends the given
 * token and shop id, always with token_type "IAS_GAME_TOKEN"; shared headers and base URL come
 * from NXPIncartRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPInitCartRequest(token: String, shopId: String) : NXPIncartRequestBase() {
    override val path: String
        get() = "/v1/cart/init"
    override val additionalHeaders: Map<String, Any>?
        get() = null
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
    override var requestValues: Map<String, String> =
        mapOf("token" to token,
            "token_type" to "IAS_GAME_TOKEN",
            "shop_id" to shopId
            )
    override val pathVariable: List<Pair<String, String>>?
        get() = null
}
