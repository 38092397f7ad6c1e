/*
 * Implements the store client for the case where the store could not be brought up. Every request
 * answers with the reasonError passed at construction: a failed Result, or an error paired with a
 * failed or empty transaction result. The status properties report not-initialized values, and the
 * observer and UI-opening calls do nothing.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.model.NUIVendorType

internal class NUIStoreNotInitializedImpl(private val reasonError: NUIStoreError) : NUIStoreClientInterface {
    /**
     * These are vars because the interface allows them to be assigned. Nothing in this class reads
     * them back.
     */
    override var storeInitialized: Boolean = false
    override var vendorInitialized: Boolean = false
    override var deliveryVersion = 0
    override var marketType: String = ""
    override var vendorType: NUIVendorType = NUIVendorType.UNKNOWN

    /**
     * Result.failure takes a Throwable, so the construction-time error itself is returned as the
     * failure cause.
     */
    override suspend fun checkPurchasableItem(clientId: String, userId: String, itemCode: String): Result<NUIStoreItem> {
        return Result.failure(reasonError)
    }

    override suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> {
        return Result.failure(reasonError)
    }

    /**
     * Along with the error, a Failed transaction is returned for the requested products, carrying
     * the same error. The caller therefore still receives a transaction record.
     */
    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<NUIStoreError?, NUIStoreTransaction> {
        return Pair(
            reasonError,
            NUIStoreTransaction(NUIStoreTransactionStatus.Failed, params.products, error = reasonError)
        )
    }

    /**
     * No transactions are restored. The list is always empty, paired with the construction-time
     * error.
     */
    override suspend fun restore(activity: Activity?, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        return Pair(reasonError, emptyList())
    }

    /**
     * The observer is discarded and is never invoked.
     */
    override suspend fun setOutOfAppPurchasesObserver(observer: () -> Unit) {
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
    }

    override fun requestStoreReview(activity: Activity) {
    }
}
