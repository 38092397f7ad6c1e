/*
 * Holds the cart init reply; Gson accepts the cart id under either "cartId" or "cart_id".
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.response

import com.google.gson.annotations.SerializedName

data class NXPInitCartResponse(
    @SerializedName(
        "cartId",
        alternate = ["cart_id"]
    ) val cartId: String = "", val status: String = ""
) : NXPIncartResponseBase()
