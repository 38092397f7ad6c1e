/*
 * Maps the SDK's interface style onto an integer code and onto the platform UI style enum, in both
 * directions. Each conversion is an exhaustive when, so adding a constant forces every mapping to
 * be updated.
 */
package kr.co.callalin.npaccount.util

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.util.NUIUserInterfaceStyle

enum class NPUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK;

    /**
     * Codes are spelled out rather than taken from ordinal, so reordering the constants keeps
     * SYSTEM 0, LIGHT 1, DARK 2.
     */
    fun toInt(): Int {
        return when (this) {
            SYSTEM -> 0
            LIGHT -> 1
            DARK -> 2
        }
    }

    @ExcludeFromDocs
    fun toNUIUserInterfaceStyle(): NUIUserInterfaceStyle {
        return when (this) {
            SYSTEM -> NUIUserInterfaceStyle.SYSTEM
            LIGHT -> NUIUserInterfaceStyle.LIGHT
            DARK -> NUIUserInterfaceStyle.DARK
        }
    }

    /**
     * This valueOf overloads the enum's built-in valueOf(String), and JvmStatic lets Java call it
     * on the enum type.
     */
    companion object Convert {
        @JvmStatic
        fun valueOf(nuiUIStyle: NUIUserInterfaceStyle): NPUserInterfaceStyle {
            return when (nuiUIStyle) {
                NUIUserInterfaceStyle.SYSTEM -> SYSTEM
                NUIUserInterfaceStyle.LIGHT -> LIGHT
                NUIUserInterfaceStyle.DARK -> DARK
            }
        }
    }
}
