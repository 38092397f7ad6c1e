package com.callalin.platform.ui.community

/**
 * Which banner row of the type-4 home a banner item sits in: the main banners (place1) or the sub
 * banners (place2).
 */
enum class NUIBannerType {
    MAIN_BANNER, SUB_BANNER
}
