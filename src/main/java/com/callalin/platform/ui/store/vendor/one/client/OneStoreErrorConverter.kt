package com.callalin.platform.ui.store.vendor.one.client

import com.callalin.platform.ui.store.NUIOneStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClient.ResponseCode

/**
 * Turns a ONE store result that is not a success into the store's error: the user's cancel and the
 * ownership answers become the vendor codes, the rest the ONE store block (1005xx). The result
 * rides along as the underlying error.
 */
internal object OneStoreErrorConverter {
    fun convertCode(iapResult: IapResult): NUIStoreError {
        val reason = "responseCode:${iapResult.responseCode}, message:${iapResult.message}"
        return when (iapResult.responseCode) {
            ResponseCode.RESULT_USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(reason, iapResult)
            ResponseCode.RESULT_ITEM_ALREADY_OWNED -> NUIStoreErrors.vendorItemNotConsumedError(reason, iapResult)
            ResponseCode.RESULT_ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(reason, iapResult)
            else -> oneStoreCode(iapResult.responseCode).let {
                NUIStoreError(
                    code = it.rawValue,
                    errorDescription = "One store error. (${it.name})",
                    failureReason = reason,
                    underlyingError = iapResult
                )
            }
        }
    }

    private fun oneStoreCode(responseCode: Int): NUIOneStoreErrorCodeConstants = when (responseCode) {
        ResponseCode.RESULT_SERVICE_UNAVAILABLE -> NUIOneStoreErrorCodeConstants.ServiceUnavailable
        ResponseCode.RESULT_BILLING_UNAVAILABLE -> NUIOneStoreErrorCodeConstants.BillingUnavailable
        ResponseCode.RESULT_ITEM_UNAVAILABLE -> NUIOneStoreErrorCodeConstants.ItemUnavailable
        ResponseCode.RESULT_DEVELOPER_ERROR -> NUIOneStoreErrorCodeConstants.DeveloperError
        ResponseCode.RESULT_ERROR -> NUIOneStoreErrorCodeConstants.Error
        ResponseCode.RESULT_FAIL -> NUIOneStoreErrorCodeConstants.PurchaseFailed
        ResponseCode.RESULT_NEED_LOGIN -> NUIOneStoreErrorCodeConstants.NeedLogin
        ResponseCode.RESULT_NEED_UPDATE -> NUIOneStoreErrorCodeConstants.NeedUpdate
        ResponseCode.RESULT_SECURITY_ERROR -> NUIOneStoreErrorCodeConstants.SecurityError
        ResponseCode.RESULT_BLOCKED_APP -> NUIOneStoreErrorCodeConstants.BlockedApp
        ResponseCode.RESULT_NOT_SUPPORT_SANDBOX -> NUIOneStoreErrorCodeConstants.NotSupportSandbox
        ResponseCode.ERROR_DATA_PARSING -> NUIOneStoreErrorCodeConstants.DataParsing
        ResponseCode.ERROR_SIGNATURE_VERIFICATION -> NUIOneStoreErrorCodeConstants.SignatureVerification
        ResponseCode.ERROR_ILLEGAL_ARGUMENT -> NUIOneStoreErrorCodeConstants.IllegalArgument
        ResponseCode.ERROR_UNDEFINED_CODE -> NUIOneStoreErrorCodeConstants.UndefinedCode
        ResponseCode.ERROR_SIGNATURE_NOT_VALIDATION -> NUIOneStoreErrorCodeConstants.SignatureNotValidation
        ResponseCode.ERROR_UPDATE_OR_INSTALL -> NUIOneStoreErrorCodeConstants.PaymentModuleUpdateOrInstallFailed
        ResponseCode.ERROR_SERVICE_DISCONNECTED -> NUIOneStoreErrorCodeConstants.ServiceDisconnected
        ResponseCode.ERROR_FEATURE_NOT_SUPPORTED -> NUIOneStoreErrorCodeConstants.FeatureNotSupported
        ResponseCode.ERROR_SERVICE_TIMEOUT -> NUIOneStoreErrorCodeConstants.ServiceTimeout
        ResponseCode.ERROR_CLIENT_NOT_ENABLED -> NUIOneStoreErrorCodeConstants.ClientNotEnabled
        ResponseCode.RESULT_EMERGENCY_ERROR -> NUIOneStoreErrorCodeConstants.EmergencyError
        else -> NUIOneStoreErrorCodeConstants.UnknownError
    }
}
