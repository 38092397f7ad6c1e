/*
 * Describes the Incart POST for a cart's product count; the body holds only the cart id, and no
 * path variables or extra headers are added beyond NXPIncartRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPGetCartProductCountRequest(cartId: String) : NXPIncartRequestBase() {
    override val path: String
        get() = "/v1/cart/count"
    override val additionalHeaders: Map<String, Any>?
        get() = null
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
    override var requestValues: Map<String, String> = mapOf(
        "cart_id" to cartId
    )
    override val pathVariable: List<Pair<String, String>>?
        get() = null
}
