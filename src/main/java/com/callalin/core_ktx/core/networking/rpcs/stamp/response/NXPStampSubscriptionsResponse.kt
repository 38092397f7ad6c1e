package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampSubscriptionsResponse(
    @SerializedName("subscriptions") val subscriptions: List<Subscription> = emptyList(),
) : NXPStampResponseBase() {
    data class Subscription(
        @SerializedName("subscription_key") val subscriptionKey: String = "",
        @SerializedName("user_id") val userId: String = "",
        @SerializedName("service_payload") val servicePayload: String = "",
    )
}
