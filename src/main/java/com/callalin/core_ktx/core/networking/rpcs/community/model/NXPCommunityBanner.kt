package com.callalin.core_ktx.core.networking.rpcs.community.model

/**
 * linkType names what linkValue is: a web link, a game meta string, a thread or board id, a tab.
 */
data class NXPCommunityBanner(
    val title: String? = null,
    val imageUrl: String? = null,
    val linkType: String? = null,
    val linkValue: String? = null
)
