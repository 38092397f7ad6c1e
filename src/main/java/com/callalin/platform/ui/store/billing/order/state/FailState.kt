package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Represents the state where the order processing has failed.
 * This state is set when any of the steps in the purchase processing flow results in an error.
 *
 * @property transaction The transaction object representing the order. This is a mutable object to allow for state updates.
 */
internal class FailState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState {
    /**
     * The status of the transaction, which is set to `NUIStoreTransactionStatus.Failed`.
     */
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.Failed

    /**
     * Logs the failure state and handles unknown errors.
     *
     * If the transaction's error is not set, a billing invalid error is assigned. Non-user-cancel errors are logged.
     */
    override suspend fun process() {
        // A failed order always ends with an error set on the transaction, so code reading
        // transaction.error afterwards sees a cause even when the failing step set none.
        NUIStoreLog.dd("[Billing] Failure during processing.")

        if (transaction.error == null) {
            NUIStoreLog.dd("[Billing] in FailState, unknown issue.")

            transaction.error = NUIStoreErrors.billingInvalidFailStateError()
        }

        transaction.error?.let {
            // User cancellation is an expected outcome, so only other error codes are written to
            // the error log along with the whole transaction.
            if (it.code != NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue) {
                NUIStoreLog.e(
                    Store.BILLING,
                    "Failure during processing. code:${it.code}, message:${it.errorDescription}",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                )
            }
        }
    }
}
