package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampMarketProductsResponse(
    @SerializedName("pids") val pids: List<String> = emptyList(),
) : NXPStampResponseBase()
