/*
 * Runs the quantity-check step of an order and chooses its work by the active vendor type from
 * NUIVendorHolder. For GOOGLE it may show a caution dialog about multi-quantity payment, and for
 * ONE it may show a selection dialog and write the chosen quantity into the first payment product.
 * Any other vendor type does nothing. Both vendor paths first require a non-empty paymentProducts
 * list. A dialog failure is rethrown as NUIStoreError, which ends the step.
 */
package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class QuantityCheckState(
    override val transaction: NUIStoreMutableTransaction,
    private val activity: Activity,
    private val viewDelegate: NUIStoreViewDelegate
) : NUIOrderState {
    /**
     * This is the transaction status this state stands for once process has run.
     */
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.QuantityChecked

    override val stateName: String
        get() = super.stateName

    /**
     * True only when the first product has multiQuantityEnabled, has restricted set, and has
     * availableQuantity in 1..9, because `until` excludes 10. For example, 9 gives true, while 10
     * or 0 gives false. An empty product list also gives false. The checks run in order, so only
     * the first one that fails is logged.
     */
    private val showMultiQuantityPaymentCautionDialog: Boolean
        get() = transaction.paymentProducts.firstOrNull()?.let {
            if (!it.multiQuantityEnabled) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. multiQuantityEnabled(transaction): false")
                false
            } else if (!it.restricted) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. restricted(transaction): false")
                false
            } else if (it.availableQuantity !in 1 until 10) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. availableQuantity(transaction): ${it.availableQuantity}")
                false
            } else true
        } ?: false

    /**
     * Needs multiQuantityEnabled, the transaction's quantityDialogFlag, and availableQuantity
     * above 1. For example, a quantity of 1 gives false and 2 gives true. An empty product list
     * gives false.
     */
    private val showMultiQuantitySelectionDialog: Boolean
        get() = transaction.paymentProducts.firstOrNull()?.let {
            if (!it.multiQuantityEnabled) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. multiQuantityEnabled(transaction): false")
                false
            } else if (!transaction.quantityDialogFlag) {
                NUIStoreLog.dd("no action for multi quantity payment selection dialog. quantityDialogFlag(transaction): false")
                false
            } else if (it.availableQuantity <= 1) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. availableQuantity(transaction): ${it.availableQuantity}")
                false
            } else true
        } ?: false

    /**
     * The empty-list check comes before the visibility check, so an empty list throws instead of
     * returning quietly. Only the dialog's failure matters here, and its success value is ignored.
     */
    private suspend fun processForGoogle() {
        val product = transaction.paymentProducts.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in QuantityCheckState, transaction.paymentProducts is empty.")

        if (!showMultiQuantityPaymentCautionDialog) return

        val availableQuantity = product.availableQuantity
        viewDelegate.showMultiQuantityPaymentCautionDialog(
            activity = activity,
            maxQuantity = availableQuantity
        ).onFailure {
            throw it as NUIStoreError
        }
    }

    private suspend fun processForOne() {
        val product = transaction.paymentProducts.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in QuantityCheckState, transaction.paymentProducts is empty.")

        if (!showMultiQuantitySelectionDialog) return

        val availableQuantity = product.availableQuantity
        // The selection is clamped to at least 1, so 0 becomes 1 and 3 stays 3. The product object
        // is changed in place, so anything that reads the transaction afterwards sees the new
        // quantity.
        viewDelegate.showMultiQuantitySelectionDialog(
            activity = activity,
            maxQuantity = availableQuantity
        ).onSuccess { selectQuantity ->
            product.quantity = maxOf(selectQuantity, 1)
        }.onFailure {
            throw it as NUIStoreError
        }
    }

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check quantity.")
        when (NUIVendorHolder.get.type) {
            NUIVendorType.GOOGLE -> processForGoogle()
            NUIVendorType.ONE -> processForOne()
            else -> Unit
        }
    }
}
