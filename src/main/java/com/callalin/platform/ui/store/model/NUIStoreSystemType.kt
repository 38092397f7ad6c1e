package com.callalin.platform.ui.store.model

/**
 * Universal pays through the vendor directly; Mimetor first checks that the product is
 * registered for the market.
 */
enum class NUIStoreSystemType {
    Universal,
    Mimetor,
}
