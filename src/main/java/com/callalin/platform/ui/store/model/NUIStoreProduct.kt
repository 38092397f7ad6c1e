package com.callalin.platform.ui.store.model

/**
 * A product as the store reports it. A product the vendor does not know keeps valid = false and
 * empty price fields. Only subscriptions carry a period and introductory offers (one per payment
 * mode).
 */
data class NUIStoreProduct(
    val productId: String,
    val valid: Boolean = false,
    val type: NUIProductType = NUIProductType.Unknown,
    val localizedTitle: String = "",
    val localizedDescription: String = "",
    val localizedPrice: String = "",
    val priceAmountMicros: Long = 0L,
    val priceCurrencyCode: String = "",
    val subscriptionPeriod: NUIStorePeriod? = null,
    val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreSubscriptionOffer>? = null
) {
    val id: String
        get() = productId
}
