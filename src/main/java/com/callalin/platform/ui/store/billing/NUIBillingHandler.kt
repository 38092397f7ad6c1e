/*
 * Validates store requests and hands payment, product lookup and restore to a billing system
 * chosen by systemType: Mimetor wraps a universal system, and any other type uses the universal
 * system directly. Invalid input returns a failed result without reaching a system. Payment, and
 * restore when an indicator is requested and an activity is given, show a loading indicator only
 * while the system call runs.
 */
package com.callalin.platform.ui.store.billing

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.system.NUIBillingMimetorSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingUniversalSystem
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar

/**
 * Holds no state, and each call builds its system afresh through getSystem.
 */
internal class NUIBillingHandler() {

    /**
     * A new universal system is built on every call. Mimetor wraps it rather than replacing it.
     */
    private fun getSystem(systemType: NUIStoreSystemType): NUIBillingSystem {
        val universalSystem = NUIBillingUniversalSystem()
        return when (systemType) {
            NUIStoreSystemType.Mimetor -> NUIBillingMimetorSystem(universalSystem)
            else -> universalSystem
        }
    }

    suspend fun requestPayment(
        activity: Activity, params: NUIPaymentParams, viewDelegate: NUIStoreViewDelegate
    ): NUIStoreTransaction {
        NUIStoreLog.dd("requestPayment params:$params")
        // Exactly one product is accepted. Two or more give a not-supported error and none gives a
        // parameter error, and both failures keep the given products in the returned transaction.
        val productCount = params.products.size
        if (productCount > 1) return NUIStoreTransaction(
            status = NUIStoreTransactionStatus.Failed,
            products = params.products,
            error = NUIStoreErrors.storeNotSupportError("Payment in mobile does not support MP(Multi Products).")
        )
        if (productCount == 0) return NUIStoreTransaction(
            status = NUIStoreTransactionStatus.Failed,
            products = params.products,
            error = NUIStoreErrors.billingParameterInvalidError("transaction.paymentProducts is empty.")
        )

        // The indicator is shown before the system call and hidden after it returns, so it covers
        // the whole suspended payment flow.
        val loading = NUILoadingProgressBar().also { it.show(activity) }

        val result = getSystem(params.systemType).requestPayment(activity, params, viewDelegate)
        loading.hide()
        NUIStoreLog.dd("callback payment. transaction:$result")

        return result
    }

    suspend fun requestProducts(
        params: NUIProductsParams
    ): Result<List<NUIStoreProduct>> {
        NUIStoreLog.dd("requestProducts params:$params")

        // Ids are trimmed, blanks are dropped and duplicates are removed, keeping first-seen
        // order: [" a ", "", "a", "b"] becomes ["a", "b"].
        val validProductIds = params.productIds.flatMap {
            it.trim().takeIf { str -> str.isNotEmpty() }?.let { str -> listOf(str) }.orEmpty()
        }.distinct()
        // An empty or all-blank id list fails here without calling the system. The error is
        // wrapped in Result.failure rather than thrown.
        if (validProductIds.isEmpty()) return Result.failure(
            NUIStoreErrors.billingParameterInvalidError("ProductIdentifiers is empty.")
        )

        val result = getSystem(params.systemType).requestProducts(validProductIds)

        return result
    }

    suspend fun restore(activity: Activity?, params: NUIRestoreParams): List<NUIStoreTransaction> {
        NUIStoreLog.dd("restore params:$params")
        // The indicator is optional here (and needs an activity), so hide() is called only if it
        // was shown.
        val loading = if (params.showProgressIndicator && activity != null) {
            NUILoadingProgressBar().also {
                it.show(activity)
            }
        } else null

        // Restore receives only params and not the activity, so the activity here serves the
        // indicator alone.
        val result = getSystem(params.systemType).restore(params)
        loading?.hide()

        return result
    }
}
