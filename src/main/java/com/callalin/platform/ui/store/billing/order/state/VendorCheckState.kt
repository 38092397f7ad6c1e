/*
 * Checks with the current billing vendor that the transaction's first payment product can be
 * bought, and stores the product the vendor returns on the shared mutable transaction. process()
 * reads and trims the product id, and rejects a missing product or a blank id with a parameter
 * error before any vendor call. It then asks the vendor from NUIVendorHolder, and a failed result
 * is rethrown as NUIStoreError. The status is VendorChecked whether or not the state runs as a
 * recovery.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

/**
 * 상품 확인(vendor.checkPurchasableProduct)
 *
 * 처리 절차
 * 1. billing vendor 의 checkPurchasableProduct 호출
 * 2. 성공한 경우 전달받은 상품을 transaction.vendorProduct 에 저장
 * 3. 실패한 경우 NUIStoreError 로 처리 실패
 */
class VendorCheckState (
    override val transaction: NUIStoreMutableTransaction,
    isRecover: Boolean = false
): NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.VendorChecked

    /**
     * When isRecover is true, the inherited name gets a "Recover" prefix; for example, a base name
     * X becomes RecoverX.
     */
    override val stateName: String =
        if (isRecover) "Recover${super.stateName}" else super.stateName

    @Throws(NUIStoreError::class)
    override suspend fun process() {

        NUIStoreLog.dd("[Billing] Attempt to check product at vendor.")

        // Only the first payment product is checked, and the others are ignored. Trimming makes an
        // id made only of spaces empty, so the next check catches it.
        val productId = transaction.paymentProducts
            .firstOrNull()
            ?.productId
            ?.trim()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in VendorCheckState, transaction.paymentProducts is empty.")

        if (productId.isEmpty()) throw NUIStoreErrors.billingParameterInvalidError("in VendorCheckState, ProductId is empty.")

        val vendor = NUIVendorHolder.get.vendor

        vendor.checkPurchasableProduct(productId)
            .onSuccess { vendorProduct ->
                NUIStoreLog.dd("[checkPurchasableProduct - success] product:$vendorProduct")
                // Saving the product on the shared transaction is the only output of this step,
                // because process() returns Unit.
                transaction.vendorProduct = vendorProduct
            }.onFailure { error ->
                NUIStoreLog.dd("[checkPurchasableProduct - fail] error:$error")

                throw error as NUIStoreError
            }
    }
}
