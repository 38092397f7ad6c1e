/*
 * Contract for an order state: it exposes its transaction status and the mutable transaction it
 * works on, and runs its step in the suspending process.
 */
package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

interface NUIOrderState {
    val stateName: String
        get() = this::class.java.simpleName

    val status: NUIStoreTransactionStatus
    val transaction: NUIStoreMutableTransaction

    suspend fun process()
}
