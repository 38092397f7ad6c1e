package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampProductInfoResponse(
    @SerializedName("available_quantity") val availableQuantity: Int = 0,
    @SerializedName("multi_quantity_enabled") val multiQuantityEnabled: Boolean = false,
    @SerializedName("restricted") val restricted: Boolean = false,
) : NXPStampResponseBase()
