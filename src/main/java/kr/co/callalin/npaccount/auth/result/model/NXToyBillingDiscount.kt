package kr.co.callalin.npaccount.auth.result.model

/**
 * An introductory offer of a subscription: its period, how many cycles and, unless free, its price.
 */
data class NXToyBillingDiscount(
    val period: NXToyBillingPeriod,
    val cycles: Int,
    val price: NXToyBillingPrice?,
)
