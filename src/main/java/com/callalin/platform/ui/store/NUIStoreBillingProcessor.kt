/*
 * Tells registered observers before and after a transaction is processed. The observer list is
 * only changed through tasks on a single-thread executor, so changes run one at a time in
 * submission order. willProcess and didProcess run on the caller's thread and call every
 * registered observer in order.
 */
package com.callalin.platform.ui.store

import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object NUIStoreBillingProcessor {
    /**
     * A null executor makes add, remove and removeAll do nothing.
     */
    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()
    private val observers: MutableList<Observer> = mutableListOf()

    interface Observer {
        fun didProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction)
        fun willProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction)
    }

    fun add(observer: Observer) {
        executor?.submit {
            // Duplicates are found with contains, which uses equals, so an equal observer is not
            // added twice.
            if (observers.contains(observer)) {
                NUIStoreLog.dd("already append in observers.")
                return@submit
            }

            observers.add(observer)
        }
    }

    fun didProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) {
        // Names the shared list, not a snapshot of it.
        val observers = observers
        // Observers receive the result of copy() instead of the caller's object, and all observers
        // in one call share that single copy.
        val transaction = transaction.copy()
        for (observer in observers) {
            observer.didProcess(status, transaction)
        }
    }

    fun remove(observer: Observer) {
        executor?.submit {
            // Removal compares by identity (===), while add checks for duplicates by equality.
            observers.removeAll { it === observer }
        }
    }

    fun removeAll() {
        executor?.submit {
            // Empties the list, with the removal queued behind any add or remove already
            // submitted.
            observers.removeAll { true }
        }
    }

    fun willProcess(status: NUIStoreTransactionStatus, transaction: NUIStoreTransaction) {
        val observers = observers
        // The same per-call copy is used here as in didProcess.
        val transaction = transaction.copy()
        for (observer in observers) {
            observer.willProcess(status, transaction)
        }
    }
}
