package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants

/**
 * Builds the NUIStoreError for each store failure, in English. reason becomes failureReason and
 * error becomes underlyingError. NUIStoreLocalizedErrors gives the localized texts shown to users.
 */
internal object NUIStoreErrors {
    private fun create(code: Int, description: String, reason: String?, error: Any? = null) =
        NUIStoreError(
            code = code,
            errorDescription = description,
            failureReason = reason,
            underlyingError = error
        )

    // billing (1001xx)
    fun billingInvalidTransactionStateError(reason: String? = null): NUIStoreError =
        create(NUIBillingErrorCodeConstants.InvalidTransactionState.rawValue, "Invalid transaction state.", reason)

    fun billingParameterInvalidError(reason: String? = null): NUIStoreError =
        create(NUIBillingErrorCodeConstants.ParameterInvalid.rawValue, "Parameter is invalid.", reason)

    fun billingUnknownOrderStateError(reason: String? = null): NUIStoreError =
        create(NUIBillingErrorCodeConstants.UnknownOrderState.rawValue, "Unknown order state.", reason)

    fun billingInvalidFailStateError(reason: String? = null): NUIStoreError =
        create(NUIBillingErrorCodeConstants.InvalidFailState.rawValue, "Failed without an error.", reason)

    // vendor (1002xx)
    fun vendorPurchaseUserCancelError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue, "User canceled.", reason, error)

    fun vendorItemNotConsumedError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(
            NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue, "Item not consumed at vendor yet.",
            reason ?: "Failure to purchase since item is already owned.", error
        )

    fun vendorParameterInvalidError(reason: String? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.ParameterInvalid.rawValue, "Vendor parameter is invalid.", reason)

    fun vendorUnhandledError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.Unhandled.rawValue, "Unhandled vendor error.", reason, error)

    fun vendorNotInitializedError(reason: String? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.NotInitialized.rawValue, "Vendor is not initialized.", reason)

    fun vendorAnotherInProgressError(reason: String? = null): NUIStoreError =
        create(
            NUIVendorErrorCodeConstants.AnotherInProgress.rawValue, "Another request is in progress.",
            reason
        )

    fun vendorItemNotOwnedError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.ItemNotOwned.rawValue, "Item is not owned.", reason, error)

    fun vendorEmptyProductIdentifiersError(reason: String? = null): NUIStoreError =
        create(
            NUIVendorErrorCodeConstants.EmptyProductIdentifiers.rawValue, "Product identifiers are empty.",
            reason
        )

    fun vendorUnregisteredProductError(reason: String? = null): NUIStoreError =
        create(NUIVendorErrorCodeConstants.UnregisteredProduct.rawValue, "Product is unregistered.", reason)

    fun vendorNotAvailableToPurchaseError(reason: String? = null): NUIStoreError =
        create(
            NUIVendorErrorCodeConstants.NotAvailableToPurchase.rawValue, "Not available to purchase.",
            reason
        )

    // store (10005x, 100060)
    fun storeInitializeFailError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(NUIStoreErrorCodeConstants.InitializeFailed.rawValue, "Store initialization failed.", reason, error)

    fun storeUserSettingFailError(reason: String? = null): NUIStoreError =
        create(NUIStoreErrorCodeConstants.UserSettingFailed.rawValue, "Store setting is invalid.", reason)

    fun storeLibraryNotFoundError(reason: String? = null): NUIStoreError =
        create(NUIStoreErrorCodeConstants.LibraryNotFound.rawValue, "Store library not found.", reason)

    fun storeNotSupportError(reason: String? = null): NUIStoreError =
        create(NUIStoreErrorCodeConstants.NotSupport.rawValue, "Not supported.", reason)

    // inner delivery check
    fun innerCheckDeliveryForceStopError(reason: String? = null): NUIStoreError =
        create(
            NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue, "Delivery check stopped.",
            reason
        )

    fun innerInvalidDeliveryStatusError(status: Int): NUIStoreError =
        create(
            NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue, "Invalid delivery status.",
            "status:$status"
        )

    // vendor specific
    fun googleStoreError(code: NUIGoogleStoreErrorCodeConstants, reason: String? = null, error: Any? = null): NUIStoreError =
        create(code.rawValue, "Google store error. (${code.name})", reason, error)

    // stamp server
    fun stampError(error: NXPError): NUIStoreError =
        create(error.errorCode, error.errorText ?: "Stamp server error.", error.errorDetail, error)

    fun serverResponseInvalidError(reason: String? = null): NUIStoreError =
        create(NXPStoreErrorCodeConstants.ServerResponseInvalid.rawValue, "Server response is invalid.", reason)

    fun exceedRetryError(reason: String? = null): NUIStoreError =
        create(NXPStoreErrorCodeConstants.ExceedRetry.rawValue, "Exceeded the retry count.", reason)

    fun unknownError(reason: String? = null, error: Any? = null): NUIStoreError =
        create(NXPStoreErrorCodeConstants.UnknownError.rawValue, "Unknown error.", reason, error)
}
