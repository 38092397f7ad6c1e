/*
 * Describes the Incart request that adds products to a cart as a POST whose body carries the cart
 * id, the given product maps and a fixed "add_path" of "mobile". Headers and base URL come from
 * NXPIncartRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

class NXPAddCartItemRequest(cartId: String, products: List<Map<String, Any>>) :
    NXPIncartRequestBase() {
    override val path: String
        get() = "/v1/cart/items"
    override val additionalHeaders: Map<String, Any>?
        get() = null
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST
    override var requestValues: Map<String, Any> =
        mapOf(
            "cart_id" to cartId,
            "products" to products,
            "add_path" to "mobile"
        )
    override val pathVariable: List<Pair<String, String>>?
        get() = null
}
