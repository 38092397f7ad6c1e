package com.callalin.platform.ui.store.vendor.common

/**
 * A subscription purchase. originalId identifies the subscription at the vendor across renewals.
 */
internal interface NUIVendorSubscription : NUIVendorPurchase {
    val originalId: String
    val isAcknowledged: Boolean
    val isAutoRenewing: Boolean
}
