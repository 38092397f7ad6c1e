/*
 * Starts the vendor purchase for the transaction's first payment product, using the Activity
 * passed in, and saves the returned purchase on the shared transaction. process() rejects an empty
 * product list or a blank product id with a parameter error. It then hands the id, the quantity,
 * the stampId and the encryptedUserId to the vendor from NUIVendorHolder, and rethrows a failed
 * result as NUIStoreError. The status reported is VendorPurchased.
 */
package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/**
 * 과금(vendor.purchaseProduct)
 *
 * 처리 절차
 * 1. billing vendor 의 purchaseProduct 호출
 * 2. 성공한 경우 전달받은 구매 정보를 transaction.vendorPurchase 에 저장
 * 3. 실패한 경우 NUIStoreError 로 처리 실패
 */
class VendorPurchaseState (
    override val transaction: NUIStoreMutableTransaction,
    val activity: Activity
): NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.VendorPurchased

    @Throws(NUIStoreError::class)
    override suspend fun process() {

        NUIStoreLog.dd("[Billing] Attempt to purchase at vendor.")

        // Only the first product is bought. Even if the list holds several products, a single
        // purchase call is made, carrying that product's quantity.
        val paymentProduct = transaction.paymentProducts
            .firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in VendorPurchaseState, transaction.paymentProducts is empty.")

        // Trimming makes an id made only of spaces empty, so it is rejected before the vendor is
        // called.
        val productId = paymentProduct.productId.trim()
        if (productId.isEmpty()) throw NUIStoreErrors.billingParameterInvalidError("in VendorPurchaseState, ProductId is empty.")

        val vendor = NUIVendorHolder.get.vendor

        vendor.purchaseProduct(
            activity = activity,
            productId = productId,
            quantity = paymentProduct.quantity,
            stampId = transaction.stampId,
            encryptedUserId = transaction.encryptedUserId
        ).onSuccess { purchase ->
            NUIStoreLog.dd("[purchaseProduct - success] purchase:$purchase")
            // Storing the purchase on the transaction is this state's only output, because
            // process() returns Unit.
            transaction.vendorPurchase = purchase
        }.onFailure { error ->
            NUIStoreLog.dd("[purchaseProduct - fail] error:$error")

            throw error as NUIStoreError
        }
    }
}
