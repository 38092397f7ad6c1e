package com.callalin.platform.ui.community.models

data class NUICommunityBanner(
    val title: String? = null,
    val imageUrl: String? = null,
    val linkType: LinkType = LinkType.WEB_LINK,
    val linkValue: String? = null
) {
    /**
     * value is the number the screen's NXLog entry carries for the link type.
     */
    enum class LinkType(val value: Int) {
        WEB_LINK(1), META(2), THREAD(3), BOARD(4), CUSTOM_VIEW(5), TAB(6), INSIGN_AUTH(7)
    }
}
