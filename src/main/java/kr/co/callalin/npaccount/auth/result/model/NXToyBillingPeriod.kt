package kr.co.callalin.npaccount.auth.result.model

/**
 * A billing period: period units of periodType (the unit's name, e.g. "Month").
 */
data class NXToyBillingPeriod(
    val period: Int,
    val periodType: String,
)
