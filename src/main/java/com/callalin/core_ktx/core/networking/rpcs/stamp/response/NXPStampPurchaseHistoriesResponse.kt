package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.google.gson.annotations.SerializedName

/**
 * Only the number of past purchases is used, so the entries are kept as parsed.
 */
data class NXPStampPurchaseHistoriesResponse(
    @SerializedName("histories") val histories: List<Any> = emptyList(),
) : NXPStampResponseBase()
