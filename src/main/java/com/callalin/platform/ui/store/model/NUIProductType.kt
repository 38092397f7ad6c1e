/*
 * Store product kinds with raw string values, each mapped to a billing plan.
 */
package com.callalin.platform.ui.store.model

enum class NUIProductType(val rawValue: String) {
    Unknown("unknown"),
    Consumable("consumable"),
    NonConsumable("nonConsumable"),
    NonRenewable("nonRenewable"),
    AutoRenewable("autoRenewable");

    val plan: NUIBillingPlan
        get() = when (this) {
            // Only AutoRenewable is a Subscription; every other kind is a Purchase.
            AutoRenewable -> NUIBillingPlan.Subscription
            else -> NUIBillingPlan.Purchase
        }
}
