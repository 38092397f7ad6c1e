/*
 * Delivers a queue of purchase transactions one at a time, confirming each stamp through a
 * delivery tracker and collecting each outcome in a shared result list. Each run call pops the
 * head of the queue, resolves it and recurses until the queue is empty or a tracker reports
 * neither finished nor refunded. That outcome ends the batch, and the remaining transactions are
 * marked failed without being tracked. Refunded transactions are left out of the results.
 */
package com.callalin.platform.ui.store.billing

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.delivery.NUIBillingDeliveryTracker
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import java.util.LinkedList

/**
 * The queue passed in is drained in place by pop and clear, so the caller's list is empty
 * afterwards.
 */
internal class NUIBillingDeliverer(
    private val deliveryTransactions: LinkedList<NUIStoreMutableTransaction>
) {

    /**
     * Shared by every recursive call and never reset, so a second start on the same instance
     * returns the earlier results again.
     */
    private val resultTransactions: MutableList<NUIStoreMutableTransaction> = mutableListOf()

    suspend fun run(): List<NUIStoreMutableTransaction> {
        if (deliveryTransactions.isEmpty()) return resultTransactions

        val transaction = deliveryTransactions.pop()
        val stampId = transaction.stampId
        // Only an exactly empty stampId fails here. The transaction is recorded as failed, and the
        // rest of the queue still proceeds.
        if (stampId.isEmpty()) {
            val message = "Parameter is invalid. stampId:$stampId"
            transaction.error = NUIStoreErrors.billingParameterInvalidError(message)
            transaction.status = NUIStoreTransactionStatus.Failed
            resultTransactions.add(transaction)

            return run()
        }

        val tracker = NUIBillingDeliveryTracker(stampId)
        // Trackers run strictly one after another, and the next stamp is not started until this
        // one resolves.
        val (stampStatus, error) = tracker.start()

        when (stampStatus) {
            NXPStampStatus.Finished -> {
                NUIStoreLog.dd("finished transaction.")
                transaction.status = NUIStoreTransactionStatus.Finished
                resultTransactions.add(transaction)

                return run()
            }

            // A refunded transaction is not added to the results, so it is missing from the
            // returned list with its status untouched.
            NXPStampStatus.Refund -> {
                NUIStoreLog.dd("refunded transaction.")

                return run()
            }

            else -> {
                NUIStoreLog.dd("failed transaction.")
                transaction.error = error
                // When error is null, nothing is logged and the transaction fails with a null
                // error.
                error?.let {
                    NUIStoreLog.e(
                        Store.DELIVERY,
                        "Failure during processing delivery. code:${it.code}, message:${it.errorDescription}",
                        mapOf(
                            NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()
                        )
                    )
                }
                transaction.status = NUIStoreTransactionStatus.Failed
                resultTransactions.add(transaction)

                // The tracker stopped, so every remaining transaction fails without being tracked.
                val hasError =
                    NUIStoreErrors.innerCheckDeliveryForceStopError("Tracker deactivated. please try again later.")
                val failureResults = deliveryTransactions.map {
                    it.error = hasError
                    it.status = NUIStoreTransactionStatus.Failed

                    it
                }
                deliveryTransactions.clear()
                if (failureResults.isNotEmpty()) {
                    NUIStoreLog.e(
                        Store.DELIVERY,
                        "Failure during processing delivery(Tracker deactivated). code:${hasError.code}, message:${hasError.errorDescription}",
                        mapOf(
                            NUIStoreLog.StoreFeatureKey.StoreTransaction to failureResults.toString()
                        )
                    )
                }
                resultTransactions.addAll(failureResults)
            }
        }

        // Example: a queue of [A with empty stamp, B finished, C tracker failure, D, E] returns [A
        // failed, B finished, C failed with the tracker error, D and E failed with the force-stop
        // error].
        return resultTransactions
    }

    suspend fun start() = run()
}
