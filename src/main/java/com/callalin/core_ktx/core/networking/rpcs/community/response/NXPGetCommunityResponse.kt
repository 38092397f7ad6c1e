package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPCommunityHome
import com.callalin.core_ktx.core.networking.rpcs.community.model.NXPRegionChange

/**
 * The community of the user's country (or of the requested board or thread). The screen reads it
 * again through its JSON form, so every field the server sends for the home screen is kept.
 */
data class NXPGetCommunityResponse(
    val communityId: Long = 0L,
    val alias: String? = null,
    val userTitle: String? = null,
    val communityHome: NXPCommunityHome? = null,
    val regionChangeList: List<NXPRegionChange>? = null
) : NXPCommunityResponseBase()
