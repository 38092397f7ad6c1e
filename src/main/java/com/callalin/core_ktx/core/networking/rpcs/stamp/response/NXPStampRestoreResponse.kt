package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampRestoreResponse(
    @SerializedName("restore_stamps") val restoreStamps: List<RestoreStamp> = emptyList(),
) : NXPStampResponseBase() {
    data class RestoreStamp(
        @SerializedName("stamp_id") val stampId: String = "",
        @SerializedName("stamp_token") val stampToken: String = "",
        @SerializedName("service_payload") val servicePayload: String = "",
        @SerializedName("products") val products: List<Product> = emptyList(),
    )

    data class Product(
        @SerializedName("product_id") val productId: String = "",
        @SerializedName("quantity") val quantity: Int = 0,
    )
}
