/*
 * Lists store markets, each paired with a short raw string code.
 */
package com.callalin.platform.ui.store.model

internal enum class NUIMarketType(val rawValue: String) {
    Google("gps"), One("one"), Samsung("sgs"), Apple("aas")
}
