package com.callalin.platform.ui.community.models

/**
 * The community the screen shows, read from the server's community answer through its JSON form.
 */
data class NUICommunityInfo(
    val communityId: Long = 0L,
    val alias: String? = null,
    val userTitle: String? = null,
    val communityHome: NUICommunityHome? = null,
    val regionChangeList: List<NUIRegionChange>? = null
)
