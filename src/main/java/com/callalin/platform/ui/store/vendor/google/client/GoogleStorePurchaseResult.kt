/*
 * Models each outcome of a Google Play purchase attempt as a closed set of cases: four carry a
 * Purchase, one carries an NUIStoreError and one carries nothing. Callers either pull the error or
 * purchase out as nullable values, or pass one handler per case to fold.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIStoreError

internal sealed interface GoogleStorePurchaseResult {
    data class Success(val value: Purchase) : GoogleStorePurchaseResult
    data class Pending(val value: Purchase) : GoogleStorePurchaseResult
    data class AlreadyOwned(val value: Purchase) : GoogleStorePurchaseResult
    data class Unhandled(val value: Purchase) : GoogleStorePurchaseResult
    object NotAvailableSubscriptionOffer : GoogleStorePurchaseResult
    data class Failure(val error: NUIStoreError) : GoogleStorePurchaseResult

    fun errorOrNull(): NUIStoreError? = (this as? Failure)?.error

    /**
     * Unhandled also holds a Purchase but yields null here, as do NotAvailableSubscriptionOffer
     * and Failure.
     */
    fun getOrNull(): Purchase? = when (this) {
        is Success -> this.value
        is Pending -> this.value
        is AlreadyOwned -> this.value
        else -> null
    }

    /**
     * Pending and AlreadyOwned return false, even though getOrNull returns their purchase.
     */
    fun isSuccess(): Boolean = this is Success

    fun <R> fold(
        onSuccess: (Purchase) -> R,
        onPending: (Purchase) -> R,
        onAlreadyOwned: (Purchase) -> R,
        onUnhandled: (Purchase) -> R,
        onNotAvailableSubscriptionOffer: () -> R,
        onFailure: (NUIStoreError) -> R
    ): R {
        // This when covers every case of the sealed type with no else, so adding a new case stops
        // it compiling until a branch is added.
        return when (this) {
            is Success -> onSuccess(this.value)
            is Pending -> onPending(this.value)
            is AlreadyOwned -> onAlreadyOwned(this.value)
            is Unhandled -> onUnhandled(this.value)
            is NotAvailableSubscriptionOffer -> onNotAvailableSubscriptionOffer()
            is Failure -> onFailure(this.error)
        }
    }
}
