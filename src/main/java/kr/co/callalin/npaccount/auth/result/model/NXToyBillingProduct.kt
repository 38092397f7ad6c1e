package kr.co.callalin.npaccount.auth.result.model

/**
 * A store product as the game sees it. type is "inapp", "subscription" or "unknown"; valid is 1
 * for a product the store knows, else 0.
 */
class NXToyBillingProduct {
    @JvmField
    var type: String = "unknown"
    @JvmField
    var valid: Int = 0
    @JvmField
    var productId: String = ""
    @JvmField
    var localizedTitle: String = ""
    @JvmField
    var localizedDescription: String = ""
    @JvmField
    var localizedPrice: String = ""
    @JvmField
    var priceAmountMicros: Long = 0L
    @JvmField
    var priceCurrencyCode: String = ""
    @JvmField
    var subscriptionPeriod: NXToyBillingPeriod? = null
    @JvmField
    var subscriptionIntroductory: NXToyBillingSubscriptionIntroductory? = null
}
