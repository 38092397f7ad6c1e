package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampSubscriptionIssueResponse(
    @SerializedName("subscription_id") val subscriptionId: String = "",
    @SerializedName("encrypted_user_id") val encryptedUserId: String? = null,
) : NXPStampResponseBase()
