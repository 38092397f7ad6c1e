package com.callalin.platform.ui.util

/**
 * Public color choice with only two values, unlike the internal ColorMode.
 */
enum class NUIColorSystem {
    /**
     * Light Mode
     */
    LIGHT,

    /**
     * Dark Mode
     */
    DARK
}
