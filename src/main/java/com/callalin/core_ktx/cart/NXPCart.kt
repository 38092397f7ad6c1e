package com.callalin.core_ktx.cart

import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPAddCartItemRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPGetCartProductCountRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.request.NXPInitCartRequest
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPGetCartProductCountResponse
import com.callalin.core_ktx.core.networking.rpcs.incart.response.NXPInitCartResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager

/**
 * The in-app cart on the Incart server, reached through the Inface gateway with the incart API
 * key set beforehand.
 */
class NXPCart {
    suspend fun initCart(token: String, shopId: String): Result<NXPInitCartResponse> =
        NXPInfaceRequestManager().execute(NXPInitCartRequest(token, shopId), NXPInitCartResponse::class.java)

    suspend fun getCartProductCount(cartId: String): Result<NXPGetCartProductCountResponse> =
        NXPInfaceRequestManager().execute(NXPGetCartProductCountRequest(cartId), NXPGetCartProductCountResponse::class.java)

    suspend fun addCartItem(cartId: String, products: List<Map<String, Any>>): Result<NXPEmptyResponse> =
        NXPInfaceRequestManager().execute(NXPAddCartItemRequest(cartId, products), NXPEmptyResponse::class.java)

    companion object {
        private var apiKey: String = ""

        /** The key the Incart requests send as x-inface-api-key; "" until set. */
        val incartApiKey: String
            get() = apiKey

        fun setIncartApiKey(key: String) {
            apiKey = key
        }
    }
}
