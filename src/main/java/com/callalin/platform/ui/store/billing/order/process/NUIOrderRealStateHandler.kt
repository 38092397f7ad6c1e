/*
 * Runs each order state for real. It logs, notifies the billing processor before the state runs,
 * runs it, copies the state's status onto the transaction, then logs and notifies again
 * afterwards. processFail goes through the same path. Each instance takes a serial number from a
 * counter shared by all instances, so the first handler tags its logs Billing#1111 and the next
 * Billing#1112.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.NUIStoreBillingProcessor
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

class NUIOrderRealStateHandler(
    override var transaction: NUIStoreMutableTransaction
) : NUIOrderStateHandler {

    private val loggerSerialNumber = generateSerialNumber()

    override suspend fun process(state: NUIOrderState) {
        NUIStoreLog.dd("[Billing#$loggerSerialNumber] ${state.stateName} will process.")
        NUIStoreLog.dd("transaction:$transaction")
        NUIStoreBillingProcessor.willProcess(state.status, transaction.get())

        state.process()
        // This is set only after state.process() returns, so a state that throws leaves the
        // previous status and skips didProcess.
        transaction.status = state.status

        NUIStoreLog.dd("[Billing#$loggerSerialNumber] ${state.stateName} did process.")
        NUIStoreBillingProcessor.didProcess(state.status, transaction.get())
    }

    override suspend fun processFail(state: NUIOrderState) {
        process(state)
    }

    companion object {
        private var globalSerialNumberCounter: UInt = 1111u

        private fun generateSerialNumber(): UInt {
            return globalSerialNumberCounter++
        }
    }
}
