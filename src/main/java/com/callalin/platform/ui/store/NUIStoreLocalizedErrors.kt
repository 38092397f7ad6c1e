/*
 * Builds the NUIStoreError value for each store outcome by pairing a fixed integer code from the
 * error-code enums with a user-facing message. Messages come from string resources through
 * localizedString. When no Context was supplied, each message falls back to the English literal
 * passed next to the resource id. Some builders accept an optional failureReason and underlying
 * error. Others hard-code the failure reason or leave it unset.
 */
package com.callalin.platform.ui.store

import android.content.Context
import androidx.annotation.StringRes
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The context is optional. When it is left null, no resource lookup happens and every builder
 * returns its inline English text.
 */
internal class NUIStoreLocalizedErrors(private val context: Context? = null) {
    private fun localizedString(@StringRes key: Int, default: String = "") =
        context?.let{
            // The string is read through the context returned by NUILocaleManager rather than the
            // given context directly, so the text follows whatever locale that manager applies.
            NUILocaleManager.localizedContext(it).getString(key)
        } ?: default

    /**
     * Success also uses the error type. Its code is 0, which matches no code in the error
     * enums.
     */
    fun billingDeliverySuccess(): NUIStoreError =
        NUIStoreError(
            code = 0,
            errorDescription = localizedString(R.string.npres_store_delivery_success_message, "Delivery succeed.")
        )

    /**
     * Both extra fields default to null. The caller decides whether a reason or a cause is
     * attached; this builder adds neither on its own.
     */
    fun billingPaymentDeliveryError(failureReason: String? = null, error: Any? = null): NUIStoreError =
        NUIStoreError(
            code = NUIBillingErrorCodeConstants.PaymentDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_failed_message, "Delivery failed."),
            failureReason = failureReason,
            underlyingError = error
        )

    /**
     * This has the same message as the payment delivery error. Only code tells the two apart.
     */
    fun billingRestoreDeliveryError(): NUIStoreError =
        NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestoreDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_failed_message, "Delivery failed.")
        )

    /**
     * This uses its own code and message, but it takes the same optional reason and cause as the
     * payment delivery error.
     */
    fun billingRestoreEmptyTransactions(failureReason: String? = null, error: Any? = null): NUIStoreError =
        NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestoreEmptyTransactions.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_empty_transactions_message, "Empty Transactions."),
            failureReason = failureReason,
            underlyingError = error
        )

    /**
     * There are no parameters, so the resulting error never carries a failure reason or an
     * underlying cause.
     */
    fun billingRestorePartialDeliveryError(): NUIStoreError =
        NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestorePartialDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_partial_failed_message, "Partial delivery failed.")
        )

    /**
     * The failure reason is fixed here rather than supplied by the caller, and no underlying error
     * is attached.
     */
    fun googlePurchasePendingTransactionError(): NUIStoreError =
        NUIStoreError(
            code = NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue,
            errorDescription = localizedString(
                R.string.npres_store_pending_purchase_for_google_message,
                "Pending transaction."
            ),
            failureReason = "The purchase is in a PENDING state."
        )

    /**
     * The message speaks of an item not yet consumed, while the fixed failure reason describes an
     * already-owned item. Only the underlying error is caller-supplied.
     */
    fun vendorItemNotConsumedError(error: Any? = null): NUIStoreError =
        NUIStoreError(
            code = NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue,
            errorDescription = localizedString(
                R.string.npres_store_not_consumed_item_message,
                "Item not consumed at vendor yet."
            ),
            failureReason = "Failure to purchase since item is already owned.",
            underlyingError = error
        )

    /**
     * This takes the same optional reason and cause as the delivery errors, under the vendor
     * cancel code.
     */
    fun vendorPurchaseUserCancelError(failureReason: String? = null, error: Any? = null): NUIStoreError =
        NUIStoreError(
            code = NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue,
            errorDescription = localizedString(
                R.string.npres_store_canceled_purchase_message,
                "User canceled."
            ),
            failureReason = failureReason,
            underlyingError = error
        )
}
