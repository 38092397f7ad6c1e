package kr.co.callalin.npaccount.auth.result.model

/**
 * A subscription's introductory offers, one slot a payment mode.
 */
class NXToyBillingSubscriptionIntroductory {
    @JvmField
    var payAsYouGo: NXToyBillingDiscount? = null
    @JvmField
    var payUpFront: NXToyBillingDiscount? = null
    @JvmField
    var freeTrial: NXToyBillingDiscount? = null
}
