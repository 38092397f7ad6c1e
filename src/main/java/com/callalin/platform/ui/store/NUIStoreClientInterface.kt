/*
 * The contract that every store client fulfils, whichever vendor is backing it. NUIStore picks an
 * implementation and reads its status properties. Callers await product, item and payment results
 * as suspend calls. The review, subscription and payment-method screens are opened without
 * suspending. Result-returning methods report failure through the Result. Payment and restore
 * instead return an optional error alongside the transactions.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType

interface NUIStoreClientInterface {
    /**
     * Settable by the holder of the interface, unlike vendorInitialized and vendorType.
     */
    var storeInitialized: Boolean
    val vendorInitialized: Boolean
    val vendorType: NUIVendorType
    /**
     * Mutable; requestPayment's error is read according to this value.
     */
    var deliveryVersion: Int
    val marketType: String

    suspend fun checkPurchasableItem(clientId: String, userId: String, itemCode: String): Result<NUIStoreItem>
    suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>>
    /**
     * The first element is the call-level error (under delivery version 2 a localized result,
     * which may also tell of success); the second is the order's transaction.
     */
    suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction>
    /**
     * As with requestPayment, the first element is the call-level error, here paired with every
     * restored transaction. The activity may be null.
     */
    suspend fun restore(activity: Activity?, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>>
    /**
     * Registers a callback that takes no arguments and returns nothing.
     */
    suspend fun setOutOfAppPurchasesObserver(observer: () -> Unit)
    fun requestStoreReview(activity: Activity)
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    fun openPaymentMethodsManagement(activity: Activity)
}
