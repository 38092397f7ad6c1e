/*
 * Resolves a text prefix to a period unit.
 */
package com.callalin.platform.ui.store.model

enum class NUIPeriodUnit {
    Day, Week, Month, Year;

    companion object {
        fun valueOfPrefix(prefix: String): NUIPeriodUnit {
            for (unit in NUIPeriodUnit.values()) {
                if (unit.name.startsWith(prefix)) {
                    return unit
                }
            }

            // Unmatched prefixes, including lowercase ones such as "m", fall back to Day.
            return Day
        }
    }
}
