/*
 * Builds NXPError values for three ways a request can fail: an IOException during the call, a body
 * that cannot be converted, and a non-200 status without a usable error body. Each builder picks
 * an NXPErrorCode and fills errorText and errorDetail. Only connection errors localize errorText,
 * using the locale stored in preferences.
 */
@file:JvmName("NXPErrorKt")

package com.callalin.core_ktx.core.networking

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.assembledParameters
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Maps the exception's type to an error code: SocketTimeoutException gives NETWORK_TIMEOUT,
 * UnknownHostException gives NETWORK_UNAVAILABLE and ConnectException gives
 * NETWORK_CONNECTION_LOST. Any other IOException gives UNKNOWN_ERROR.
 */
internal fun createConnectionError(nxpRequest: NXPRequest, e: IOException):NXPError {

    // Read once up front so every branch localizes its text with the same locale.
    val locale = NXToyCommonPreferenceController.getInstance().locale
    var nxpError: NXPError?
    when (e) {
        is SocketTimeoutException -> {
            ToyLog.d(message = "Catch Network time out, Please check your network environment. ")
            NXPErrorCode.NETWORK_TIMEOUT.let {
                nxpError = NXPError(
                    errorCode = it.code,
                    errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, it),
                    errorDetail = "${NXPNetworkManager::class.java.simpleName} catch Network time out exception, Please check your network environment. : $e"
                )
            }
        }

        is UnknownHostException -> {
            ToyLog.d(message = "Catch Network unavailable exception, Please check your network environment. ${e.message}")
            NXPErrorCode.NETWORK_UNAVAILABLE.let {
                nxpError = NXPError(
                    errorCode = it.code,
                    errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, it),
                    errorDetail = "${NXPNetworkManager::class.java.simpleName} catch unknown host exception, Please check your network environment. : ${e.message}")
            }
        }

        is ConnectException -> {
            ToyLog.d(message = "Catch Connect exception, Please check Toy Server environment. ${e.message}")
            NXPErrorCode.NETWORK_CONNECTION_LOST.let {
                nxpError = NXPError(
                    errorCode = it.code,
                    errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, it),
                    errorDetail = "${NXPNetworkManager::class.java.simpleName} catch Connection exception, Please check Toy Server environment.: $e")
            }
        }

        else -> {
            "${nxpRequest.baseUrl}${nxpRequest.path}${nxpRequest.assembledParameters()}".let {
                // Only this branch logs at error level, and it includes the full URL and assembled
                // parameters of the request.
                ToyLog.e(DefaultCategory.COMMON, "Fail to convert error response. UnknownError. request:$it, okHttpError:$e")
            }
            NXPErrorCode.UNKNOWN_ERROR.let {
                nxpError = NXPError(
                    errorCode = it.code,
                    errorText = NXPNetworkUtil.convertLocalizedErrorText(locale, it),
                    errorDetail = "${NXPNetworkManager::class.java.simpleName} catch exception, Please check environment.: $e",
                    underlyingError = e.stackTraceToString()
                )
            }
        }
    }

    // Every when branch assigns nxpError, so this assertion does not throw.
    return nxpError!!
}

/**
 * Logs and returns PARSE_ERR1 with a message naming the target class; the message is passed as
 * errorText, so it is also the Throwable message.
 */
internal fun createParseError(responseType: Class<out NXPResponse>): NXPError =
    "Fail to convert response. Can not convert response to '${responseType.simpleName}' class".let {
        ToyLog.e(DefaultCategory.COMMON, it)
        NXPError(
            NXPErrorCode.PARSE_ERR1.code,
            it
        )
    }

/**
 * Picks the error by status range, checked from low to high: below 300 gives SUCCESS, 300 to 399
 * NEED_ADDITIONAL_ACTION, 400 to 499 UNKNOWN_ERROR and 500 to 599 TOYSERVER_INTERNAL_SERVER_ERROR.
 * For example 404 yields UNKNOWN_ERROR with "Unknown request type."
 */
internal fun getErrorCodeByHttpStatus(statusCode: Int, responseType: Class<out NXPResponse>): NXPError {
    // From handleResponse this branch only sees codes below 300 other than 200, such as 204, so
    // the failed Result carries the SUCCESS code.
    return if (statusCode < 300) { // 300 (Multiple Choices)
        NXPError(
            errorCode = NXPErrorCode.SUCCESS.code,
            errorText = "Need to redirection.",
            errorDetail = "Request success but need to redirection. Please check network manager"
        )
    } else if(statusCode < 400 ){
        NXPError(
            errorCode = NXPErrorCode.NEED_ADDITIONAL_ACTION.code,
            errorText = "Need to additional action.",
            errorDetail = "Request success but need to additional action. Please check network manager")
    } else if(statusCode < 500 ){ // 2xx success, 3xx redirect, 4xx client error
        NXPError(
            errorCode = NXPErrorCode.UNKNOWN_ERROR.code,
            errorText = "Unknown request type.",
            errorDetail = "${NXPNetworkManager::class.java.simpleName} can not make error result, due to unknown request type."
        )
    } else if(statusCode < 600 ){ // 500 : Internal Sever Error, 600 : Not Defined
        NXPError(
            errorCode = NXPErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.code,
            errorText = "Internal server error.",
            errorDetail = "Request success but toy internal server error. Please Check Toy server environment."
        )
    } else{
        // Codes of 600 and above fall through to INVALID_ARGS, with the response class named in
        // errorText.
        NXPError(
            errorCode = NXPErrorCode.INVALID_ARGS.code,
            errorText = "${responseType.simpleName} Unknown error",
            errorDetail = "Please Check toy's network manager"
        )
    }
}
