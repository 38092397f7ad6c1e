package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampStatusResponse(
    @SerializedName("tx_status") val txStatus: Int = 0,
) : NXPStampResponseBase()
