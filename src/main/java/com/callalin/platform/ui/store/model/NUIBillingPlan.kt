/*
 * Lists the billing plans: a one-time purchase or a subscription.
 */
package com.callalin.platform.ui.store.model

enum class NUIBillingPlan {
    Purchase,//구매
    Subscription,//구독
}
