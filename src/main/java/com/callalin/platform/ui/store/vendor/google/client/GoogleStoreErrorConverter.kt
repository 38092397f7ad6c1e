package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors

/**
 * Turns a Play Billing result that is not OK into the store's error: the user's cancel and the
 * ownership answers become the vendor codes, the rest the Google block (1003xx). The result rides
 * along as the underlying error.
 */
internal object GoogleStoreErrorConverter {
    fun convertCode(billingResult: BillingResult): NUIStoreError {
        val reason = "responseCode:${billingResult.responseCode}, debugMessage:${billingResult.debugMessage}"
        return when (billingResult.responseCode) {
            BillingResponseCode.USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(reason, billingResult)
            BillingResponseCode.ITEM_ALREADY_OWNED -> NUIStoreErrors.vendorItemNotConsumedError(reason, billingResult)
            BillingResponseCode.ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(reason, billingResult)
            else -> NUIStoreErrors.googleStoreError(googleCode(billingResult.responseCode), reason, billingResult)
        }
    }

    private fun googleCode(responseCode: Int): NUIGoogleStoreErrorCodeConstants = when (responseCode) {
        BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.SERVICE_TIMEOUT -> NUIGoogleStoreErrorCodeConstants.ServiceUnavailable
        BillingResponseCode.BILLING_UNAVAILABLE -> NUIGoogleStoreErrorCodeConstants.BillingUnavailable
        BillingResponseCode.ITEM_UNAVAILABLE -> NUIGoogleStoreErrorCodeConstants.ItemUnavailable
        BillingResponseCode.DEVELOPER_ERROR -> NUIGoogleStoreErrorCodeConstants.DeveloperError
        BillingResponseCode.ERROR -> NUIGoogleStoreErrorCodeConstants.Error
        BillingResponseCode.NETWORK_ERROR -> NUIGoogleStoreErrorCodeConstants.NetworkError
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> NUIGoogleStoreErrorCodeConstants.FeatureNotSupported
        BillingResponseCode.SERVICE_DISCONNECTED -> NUIGoogleStoreErrorCodeConstants.ServiceDisconnected
        else -> NUIGoogleStoreErrorCodeConstants.UnknownError
    }
}
