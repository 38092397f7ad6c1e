package kr.co.callalin.npaccount.auth.result.model

data class NXToyBillingPrice(
    val localizedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
)
