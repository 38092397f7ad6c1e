package com.callalin.platform.ui.store.model

/**
 * A price as the vendor shows it, with the amount in micros (1,990,000 = 1.99).
 */
data class NUIStorePrice(
    val localizedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String
)
