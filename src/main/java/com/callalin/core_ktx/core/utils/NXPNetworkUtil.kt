package com.callalin.core_ktx.core.utils

import com.callalin.core.util.NXNetworkUtil
import com.callalin.core_ktx.core.NXPErrorCode

object NXPNetworkUtil {
    private val networkErrorCodes = setOf(
        NXPErrorCode.INVALID_NETWORK.code,
        NXPErrorCode.NETWORK_CANCELED.code,
        NXPErrorCode.NETWORK_TIMEOUT.code,
        NXPErrorCode.NETWORK_UNAVAILABLE.code,
        NXPErrorCode.NETWORK_CONNECTION_LOST.code,
    )

    /**
     * True for the codes that mean the request did not reach the server or got no answer.
     */
    @JvmStatic
    fun isNetworkError(errorCode: Int): Boolean = errorCode in networkErrorCodes

    /**
     * The user-facing text for [errorCode] in [locale], from the shared error text table.
     */
    @JvmStatic
    fun convertLocalizedErrorText(locale: String?, errorCode: NXPErrorCode): String =
        NXNetworkUtil.getErrorText(locale, errorCode.code)
}
