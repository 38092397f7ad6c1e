/*
 * Runs one store transaction through an ordered series of order states, handing each one to a
 * state handler created for that transaction. A vendor check runs first when the transaction is
 * still initialized or its first payment product has an unknown type, and then the caller's list
 * runs in order. Any throwable stops the series and sends the transaction to a fail state instead.
 */
package com.callalin.platform.ui.store.billing.order

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandler
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandlerFactory
import com.callalin.platform.ui.store.billing.order.state.FailState
import com.callalin.platform.ui.store.billing.order.state.VendorCheckState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

class NUIOrder(private val transaction: NUIStoreMutableTransaction) {

    private val stateHandler: NUIOrderStateHandler = NUIOrderStateHandlerFactory.create(transaction)
    suspend fun process(stateList: () -> List<NUIOrderState>) {
        try {
            val item = transaction.paymentProducts.firstOrNull()
            // When there are no payment products, item is null, so only the Initialized status
            // triggers the check.
            if(transaction.status == NUIStoreTransactionStatus.Initialized || item?.productType == NUIProductType.Unknown) {
                stateHandler.process(VendorCheckState(transaction))
            }
            // The list is built only after the vendor check, so a builder that reads the
            // transaction's status or product type sees whatever that check left there.
            val list = stateList()
            // An empty list counts as an error, for example when getPaymentList finds no payment
            // products.
            if(list.isEmpty()) {
                throw NUIStoreErrors.billingUnknownOrderStateError()
            }

            list.forEach {
                stateHandler.process(it)
            }
        } catch (e: Throwable) {
            // if there is an error change current state to FailState
            if(e is NUIStoreError) {
                // Only store errors are kept on the transaction; other throwables are just logged.
                transaction.error = e
            } else {
                NUIStoreLog.e(Store.BILLING, "error is not store error. error:$e")
            }
            // Reached for every caught throwable, whether or not it was a store error.
            stateHandler.processFail(FailState(transaction))
        }

        // Logged on both the success path and the fail path.
        NUIStoreLog.dd("order completed.")
    }
}
