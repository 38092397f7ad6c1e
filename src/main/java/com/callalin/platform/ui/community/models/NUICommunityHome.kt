package com.callalin.platform.ui.community.models

/**
 * place1 holds the main banners, place2 the sub banners, place3 the latest threads.
 */
data class NUICommunityHome(
    val communityHomeType: Type = Type.TYPE1,
    val place1: Place? = null,
    val place2: Place? = null,
    val place3: Place? = null
) {
    enum class Type { TYPE1, TYPE2, TYPE3, TYPE4 }

    data class Place(
        val banners: List<NUICommunityBanner> = emptyList(),
        val threads: List<NUICommunityThread> = emptyList()
    )
}
