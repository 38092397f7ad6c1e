package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

data class NXPStampIssueResponse(
    @SerializedName("stamp_id") val stampId: String = "",
    @SerializedName("encrypted_user_id") val encryptedUserId: String? = null,
) : NXPStampResponseBase()
