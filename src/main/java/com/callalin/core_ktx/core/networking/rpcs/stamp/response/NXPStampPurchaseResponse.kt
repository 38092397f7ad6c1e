package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampPurchaseResponse(
    @SerializedName("stamp_token") val stampToken: String = "",
) : NXPStampResponseBase()
