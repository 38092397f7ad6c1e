package com.callalin.platform.ui.store.model

/**
 * The store vendor the app sells through. UNKNOWN means no usable vendor was found.
 */
enum class NUIVendorType {
    GOOGLE,
    ONE,
    SAMSUNG,
    UNKNOWN,
}
