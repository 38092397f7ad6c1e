/*
 * Lets callers check whether an order state is the failure state.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState

internal fun NUIOrderState.isFailState(): Boolean {
    // True only for FailState, which is final, so no subclasses match.
    return this is FailState
}
