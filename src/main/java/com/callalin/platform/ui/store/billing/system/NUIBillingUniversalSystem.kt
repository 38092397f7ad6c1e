/*
 * Runs store payments, product lookups and restores. A payment builds a mutable transaction from
 * its params and runs it through the ordered states from NUIOrderStateFactory. If delivery version
 * 2 applies, the transaction is error-free and it asks for a delivery check, a one-item
 * NUIBillingDeliverer checks it, and that check can mark it failed. Product requests go to the
 * current vendor and are mapped to store products. Restores delegate to NUIBillingRestore.
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.NUIBillingDeliverer
import com.callalin.platform.ui.store.billing.NUIBillingRestore
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.extensions.toStoreProduct
import java.util.LinkedList

class NUIBillingUniversalSystem : NUIBillingSystem {
    /**
     * The transaction starts as Initialized. NUIOrder then moves it through the payment state
     * list, and these states can set error, status and needToCheckDelivery before the delivery
     * step below reads them.
     */
    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams, viewDelegate: NUIStoreViewDelegate): NUIStoreTransaction {
        val transaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.Initialized).also { it.paymentParams = params }
        val order = NUIOrder(transaction)
        order.process { NUIOrderStateFactory.getPaymentList(activity, transaction, viewDelegate) }

        // The delivery check runs only when all of these hold: NUIStore.deliveryVersion equals
        // exactly 2, the transaction has no error and needToCheckDelivery is true. Otherwise the
        // transaction is returned as processed.
        val isDeliveryTarget = NUIStore.deliveryVersion == 2 && transaction.needToCheckDelivery
        return if (transaction.error == null && isDeliveryTarget) {
            // The deliverer takes a queue, so the single transaction is wrapped in a one-element
            // LinkedList.
            val deliverer = NUIBillingDeliverer(LinkedList(mutableListOf(transaction)))
            val result = deliverer.start()
            // An empty delivery result marks the transaction as refunded.
            if (result.isEmpty()) {
                // The log line reads code and description back from transaction.error, so the
                // error must be assigned before logging.
                transaction.error = NUIStoreErrors.unknownError("Refunded transaction.")
                with(transaction.error!!) { NUIStoreLog.e(Store.DELIVERY,"Failure during processing delivery. code:${code}, message:${errorDescription}", mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())) }
                transaction.status = NUIStoreTransactionStatus.Failed
            }
            transaction
        } else {
            transaction
        }.get()
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIStoreProduct>> {
        val result = NUIVendorHolder.get.vendor.requestProducts(productIds)
        with(result) {
            // On failure the vendor's exception is logged and passed on unchanged.
            exceptionOrNull()?.let {
                NUIStoreLog.dd("[requestProducts - fail] error:${it as NUIStoreError}")
                return Result.failure(it)
            }
            NUIStoreLog.dd("[requestProducts - success] product:${getOrThrow()}")
            // On success each vendor product is converted with toStoreProduct, keeping the
            // vendor's order.
            return Result.success(getOrThrow().map { products -> products.toStoreProduct() })
        }
    }

    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> {
        // Each restored transaction is converted with get(), keeping restoreAll's order.
        return NUIBillingRestore(params).restoreAll().map { it.get() }
    }
}
