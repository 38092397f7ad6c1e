package com.callalin.platform.ui.community

/**
 * Community server error codes the screen handles itself. NPCommunity shifts the server's small
 * codes onto COMMUNITY_NOT_AVAILABLE, so RestrictCountry reaches the game as COMMUNITY_RESTRICT_COUNTRY.
 */
enum class NUICommunityErrorCode(val value: Int) {
    RestrictCountry(2),
    Maintenance(3)
}
