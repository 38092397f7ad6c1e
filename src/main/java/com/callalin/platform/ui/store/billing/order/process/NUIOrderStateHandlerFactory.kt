/*
 * Builds the order-state handler for a transaction. It always creates a real handler and wraps it
 * in the debug confirmation proxy only if NUIStore.activityForDebug is non-null when create runs.
 * The wrapping is fixed at that point, while the proxy still checks for the activity on each
 * state.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

class NUIOrderStateHandlerFactory {
    companion object {
        /**
         * NUIOrderStateHandler 생성
         *
         * @param transaction 트랜젝션 오브젝트
         * @return NUIOrderStateHandler
         */
        fun create(
            transaction: NUIStoreMutableTransaction
        ): NUIOrderStateHandler {
            val handler = NUIOrderRealStateHandler(
                transaction = transaction
            )
            return if (NUIStore.activityForDebug != null) {
                NUIOrderProxyStateHandler(handler)
            } else {
                handler
            }
        }
    }
}
