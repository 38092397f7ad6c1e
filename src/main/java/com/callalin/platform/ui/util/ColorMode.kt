/*
 * Three color modes: fixed light, fixed dark, or following day-night.
 */
package com.callalin.platform.ui.util

internal enum class ColorMode {
    LIGHT,
    DARK,
    DAY_NIGHT
}
