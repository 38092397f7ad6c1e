package com.callalin.platform.ui.store.vendor.samsung.client

import com.callalin.platform.ui.store.NUISamsungStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.vo.ErrorVo

/**
 * Turns a Galaxy Store error into the store's error: the user's cancel and an item already owned
 * become the vendor codes, the rest the Samsung block (1006xx). The error rides along as the
 * underlying error.
 */
internal object SamsungStoreErrorConverter {
    fun convertCode(errorVo: ErrorVo): NUIStoreError {
        val reason = errorVo.dump()
        return when (errorVo.errorCode) {
            HelperDefine.IAP_PAYMENT_IS_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(reason, errorVo)
            HelperDefine.IAP_ERROR_ALREADY_PURCHASED -> NUIStoreErrors.vendorItemNotConsumedError(reason, errorVo)
            else -> samsungCode(errorVo.errorCode).let {
                NUIStoreError(
                    code = it.rawValue,
                    errorDescription = "Samsung store error. (${it.name})",
                    failureReason = reason,
                    underlyingError = errorVo
                )
            }
        }
    }

    private fun samsungCode(errorCode: Int): NUISamsungStoreErrorCodeConstants = when (errorCode) {
        HelperDefine.IAP_ERROR_INITIALIZATION -> NUISamsungStoreErrorCodeConstants.InitializationError
        HelperDefine.IAP_ERROR_NEED_APP_UPGRADE -> NUISamsungStoreErrorCodeConstants.ServiceUnavailable
        HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST -> NUISamsungStoreErrorCodeConstants.ItemUnavailable
        HelperDefine.IAP_ERROR_NETWORK_NOT_AVAILABLE,
        HelperDefine.IAP_ERROR_SOCKET_TIMEOUT,
        HelperDefine.IAP_ERROR_CONNECT_TIMEOUT -> NUISamsungStoreErrorCodeConstants.NetworkError
        HelperDefine.IAP_ERROR_NOT_AVAILABLE_SHOP -> NUISamsungStoreErrorCodeConstants.NotSupportCountry
        HelperDefine.IAP_ERROR_COMMON -> NUISamsungStoreErrorCodeConstants.UnexpectedError
        else -> NUISamsungStoreErrorCodeConstants.UnknownError
    }
}
