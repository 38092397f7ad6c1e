/*
 * Converts each interface style to the stored integers 0, 1 and 2 and back, so saved preferences
 * round-trip.
 */
package com.callalin.platform.ui.util

enum class NUIUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK;

    companion object {
        /**
         * Any other integer, such as -1 when no meta data is read, becomes LIGHT.
         */
        fun valueOf(value: Int): NUIUserInterfaceStyle {
            return when (value) {
                NUIUserInterfaceStyle.SYSTEM.toInt() -> NUIUserInterfaceStyle.SYSTEM
                NUIUserInterfaceStyle.LIGHT.toInt() -> NUIUserInterfaceStyle.LIGHT
                NUIUserInterfaceStyle.DARK.toInt() -> NUIUserInterfaceStyle.DARK
                else -> NUIUserInterfaceStyle.LIGHT
            }
        }
    }

    fun toInt(): Int = when (this) {
        SYSTEM -> 0
        LIGHT -> 1
        DARK -> 2
    }
}
