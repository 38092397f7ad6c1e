package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampSubscriptionLinkResponse(
    @SerializedName("user_id") val userId: String = "",
    @SerializedName("subscription_id") val subscriptionId: String = "",
) : NXPStampResponseBase()
