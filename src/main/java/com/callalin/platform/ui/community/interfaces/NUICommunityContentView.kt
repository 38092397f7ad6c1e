package com.callalin.platform.ui.community.interfaces

/**
 * A tab's content that lays itself out by the screen orientation.
 */
interface NUICommunityContentView {
    fun setScreenOrientation(orientation: Int)
}
