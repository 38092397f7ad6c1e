package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampCheckCountryResponse(
    @SerializedName("is_purchasable") val isPurchasable: Boolean = false,
) : NXPStampResponseBase()
