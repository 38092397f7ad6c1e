/*
 * Wraps another order-state handler so that, while a debug activity is set, each state first shows
 * a blocking YES/NO dialog before it is passed on. process builds a title from the state name,
 * waits on checkContinue, and on YES delegates to the wrapped handler. On NO it marks the shared
 * transaction Failed and throws instead. Fail states get only a YES button, so they cannot be
 * stopped, and processFail does nothing once the transaction is already Failed.
 */
package com.callalin.platform.ui.store.billing.order.process

import android.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.state.isFailState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class NUIOrderProxyStateHandler(
    private val handler: NUIOrderStateHandler
) : NUIOrderStateHandler {

    /**
     * Reuses the wrapped handler's transaction, so the proxy and the real handler read and write
     * the same status.
     */
    override val transaction = handler.transaction

    private suspend fun checkContinue(title: String, visibleNoButton: Boolean): Boolean {
        // With no debug activity, every step proceeds without a dialog; the activity is read again
        // on each call.
        val activity = NUIStore.activityForDebug ?: return true

        // Suspends until a button is tapped. The dialog is not cancelable, so only a button can
        // resume it. The dialog is shown on the main thread; the order runs on a worker.
        return withContext(Dispatchers.Main) { suspendCancellableCoroutine { continuation ->
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("Continue?")
                .setCancelable(false)

            if (visibleNoButton) {
                builder.setNegativeButton("NO") { _, _ -> continuation.resume(false) }
            }

            builder.setPositiveButton("YES") { _, _ ->
                    continuation.resume(true)
            }

            builder.show()
        } }
    }

    override suspend fun process(state: NUIOrderState) {
        val isFailState = state.isFailState()
        var stateTitle = state.stateName
        // Fail states show the transaction's error code in the dialog title
        if (isFailState) {
            transaction.error?.let { stateTitle = "$stateTitle(${it.code})" }
        }

        // The NO button is hidden for fail states, so a fail state always continues to the real
        // handler.
        val isContinue = checkContinue(stateTitle, !isFailState)
        if (isContinue.not()) {
            // Setting Failed before throwing makes a later processFail on this transaction return
            // early without another dialog.
            transaction.status = NUIStoreTransactionStatus.Failed
            throw NUIStoreErrors.billingInvalidTransactionStateError("force stop in debug mode.")
        }

        handler.process(state)
    }

    override suspend fun processFail(state: NUIOrderState) {
        // Failed is only set here by a NO tap in process, or by a state whose status is Failed.
        if (transaction.status == NUIStoreTransactionStatus.Failed) {
            return
        }
        process(state)
    }
}
