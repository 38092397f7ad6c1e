/*
 * Vendor operations for subscriptions: listing purchases, acknowledging one by token, and opening
 * the store's subscription or payment-method management screens.
 */
package com.callalin.platform.ui.store.vendor.common

import android.app.Activity

internal interface NUISubscriptionVendor {
    suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>>
    suspend fun acknowledgePurchase(acknowledgeToken: String): Result<Unit>
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    fun openPaymentMethodsManagement(activity: Activity)
}
