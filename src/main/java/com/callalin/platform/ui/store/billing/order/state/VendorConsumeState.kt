/*
 * Finishes a paid order by consuming or acknowledging the vendor purchase token held on the shared
 * transaction, choosing the path from the first payment product's type. The two private helpers
 * return a Result rather than throwing. This makes process() the one place where a failure becomes
 * a thrown NUIStoreError. An empty product list fails with a parameter error before any vendor
 * call. The status reported is PaymentCompleted.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

/**
 * vendor.consumePurchase / vendor.acknowledgePurchase
 *
 * 처리 절차
 * 1. 상품 종류에 따라 billing vendor 의 consumePurchase 또는 acknowledgePurchase 호출
 * 2. 실패한 경우 NUIStoreError 로 처리 실패
 */
class VendorConsumeState (
    override val transaction: NUIStoreMutableTransaction
): NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.PaymentCompleted

    private suspend fun acknowledgePurchase(): Result<Unit> {

        // Acknowledging needs the subscription vendor interface. A vendor without it turns into a
        // failed Result with an unknown error, instead of failing on the cast below.
        if (NUIVendorHolder.get.vendor !is NUISubscriptionVendor) {
            return Result.failure(
                NUIStoreErrors.unknownError("Not implements NUISubscriptionVendor.")
            )
        }

        // The vendor is read from the holder again, and the cast relies on the type check just
        // above.
        val vendor = NUIVendorHolder.get.vendor as NUISubscriptionVendor
        // The token is passed on as it is, with no trim or empty check in this class.
        val purchaseToken = transaction.vendorToken
        return vendor.acknowledgePurchase(purchaseToken)
    }

    private suspend fun consumePurchase(): Result<Unit> {

        val vendor = NUIVendorHolder.get.vendor
        val purchaseToken = transaction.vendorToken
        return vendor.consumePurchase(purchaseToken)
    }

    @Throws(NUIStoreError::class)
    override suspend fun process() {

        NUIStoreLog.dd("[Billing] Attempt to consume at vendor.")

        val productType = transaction.paymentProducts
            .firstOrNull()
            ?.productType
            ?: throw NUIStoreErrors.billingParameterInvalidError("in VendorConsumeState, transaction.paymentProducts is empty.")

        // For example, a Consumable product calls consumePurchase with the transaction's
        // vendorToken. A NonConsumable product on a vendor that is not a NUISubscriptionVendor
        // fails with the unknown error, and no vendor call is made.
        val result =
            when (productType) {
                NUIProductType.Consumable -> consumePurchase()
                NUIProductType.AutoRenewable, NUIProductType.NonConsumable -> acknowledgePurchase()
                else -> Result.failure(NUIStoreErrors.unknownError("Not supported ProductType."))
            }

        // Success needs no further work because Result<Unit> carries no value. The log labels both
        // paths as consumePurchase, even when the purchase was acknowledged.
        result.onSuccess {
            NUIStoreLog.dd("[consumePurchase - success]")
        }.onFailure { error ->
            NUIStoreLog.dd("[consumePurchase - fail] error:$error")
            throw error as NUIStoreError
        }
    }
}
