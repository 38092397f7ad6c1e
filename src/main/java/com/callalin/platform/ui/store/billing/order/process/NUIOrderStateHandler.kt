/*
 * Contract shared by the real and debug-proxy handlers: the transaction they mutate, and suspend
 * entry points for normal and fail states.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

interface NUIOrderStateHandler {
    val transaction: NUIStoreMutableTransaction
    suspend fun process(state: NUIOrderState)
    suspend fun processFail(state: NUIOrderState)
}
