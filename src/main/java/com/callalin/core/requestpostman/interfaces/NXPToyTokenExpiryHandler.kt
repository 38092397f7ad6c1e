package com.callalin.core.requestpostman.interfaces

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential

/**
 * A request that can refresh its own auth token: the request manager asks it how to read an error
 * code, lets it fetch a new token and hands the token back to it before resending.
 */
interface NXPToyTokenExpiryHandler {
    var authRequestCredential: NXPAuthRequestCredential

    fun refreshToken(successCallback: TokenRefreshSuccessCallback, failureCallback: TokenRefreshFailureCallback)

    fun updateWith(npToken: String)

    fun validateAuth(errorCode: Int): AuthState

    enum class AuthState {
        Normal,
        UnauthorizedAuthToken,
        ExpiredAuthToken,
    }

    fun interface TokenRefreshSuccessCallback {
        fun onSuccess(npToken: String)
    }

    fun interface TokenRefreshFailureCallback {
        fun onFailed(errorCode: Int, errorText: String?, errorDetail: String?)
    }
}
