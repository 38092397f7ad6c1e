/*
 * Pairs a NUIStorePeriod with a cycle count and a price, which is null when omitted.
 */
package com.callalin.platform.ui.store.model

data class NUIStoreSubscriptionOffer(
    val period: NUIStorePeriod,
    val cycles: Int,
    val price: NUIStorePrice? = null
)
