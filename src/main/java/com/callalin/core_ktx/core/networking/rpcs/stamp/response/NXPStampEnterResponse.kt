package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampEnterResponse(
    @SerializedName("public_key_data") val publicKeyData: String? = null,
    @SerializedName("is_delivery_v2") val isDeliveryV2: Boolean = false,
) : NXPStampResponseBase()
