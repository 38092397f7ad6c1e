package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * The home screen of a community: place1 holds the main banners, place2 the sub banners and
 * place3 the latest threads.
 */
data class NXPCommunityHome(
    val communityHomeType: String? = null,
    val place1: Place? = null,
    val place2: Place? = null,
    val place3: Place? = null
) {
    data class Place(
        val banners: List<NXPCommunityBanner>? = null,
        val threads: List<NXPCommunityThread>? = null
    )
}
