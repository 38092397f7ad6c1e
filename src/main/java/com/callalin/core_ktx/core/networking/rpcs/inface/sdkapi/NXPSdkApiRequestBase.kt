/*
 * Base class for requests to the SDK API server. It sends fixed client headers, and each time the
 * headers are read it adds the current credential's token as auth-token. validateAuth turns the
 * server's auth error codes into an AuthState. refreshToken asks for a new token on the IO
 * dispatcher and hands it to the callbacks. updateWith stores a token in the credential, so the
 * next read of additionalHeaders sends it.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request.NXPCreateAuthTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response.NXPCreateAuthTokenResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class NXPSdkApiRequestBase : NXPInfaceRequestBase(), NXPToyTokenExpiryHandler {
    /**
     * The signed-in user's credential when the request is made; its token goes in the auth-token header.
     */
    override var authRequestCredential: NXPAuthRequestCredential = NXToySessionManager.getInstance().authRequestCredential

    /**
     * Read once when the request is built, from the config manager's InfaceSdkApi server entry.
     */
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)

    /**
     * Built once when the request is built, with os taken from the common preferences; auth-token
     * is not in this map because additionalHeaders supplies it.
     */
    override val headers: MutableMap<String, Any> = NXToyCommonPreferenceController.getInstance().run {
        mutableMapOf(
            "client-type" to "toy-sdk",
            "os" to os,
            "sdk-ver" to "1.6.14.3"
        )
    }

    /**
     * The credential's token as auth-token, read when the request is sent, so a refreshed token goes out on the
     * resend.
     */
    override val additionalHeaders: Map<String, Any>?
        get() = emptyMap<String, Any>().updateAuthToken()

    /**
     * Creates a new request manager for each refresh and sends a token-create request with the
     * current credential, off the main thread; success and failure both come back inside the
     * Result.
     */
    private suspend fun createRefreshToken(): Result<NXPCreateAuthTokenResponse> {
        return withContext(Dispatchers.IO) {
            val requestManager = NXPSdkApiRequestManager()
            val request = NXPCreateAuthTokenRequest(authRequestCredential)
            return@withContext requestManager.execute(request, NXPCreateAuthTokenResponse::class.java)
        }
    }

    override fun refreshToken(successCallback: NXPToyTokenExpiryHandler.TokenRefreshSuccessCallback, failureCallback: NXPToyTokenExpiryHandler.TokenRefreshFailureCallback) {
        // A new MainScope is used for each call, so both callbacks run on the main thread after
        // the IO work finishes.
        MainScope().launch {
            createRefreshToken().onSuccess {
                // A null authToken in the response is passed to the callback as an empty string.
                successCallback.onSuccess(it.result.authToken ?: "")
            }.onFailure {
                // Any failure is expected to be an NXPError; a throwable of another type makes
                // this cast throw.
                val error = it as NXPError
                ToyLog.e(DefaultCategory.COMMON, "Refresh token failed. errorCode: ${error.errorCode}, errorText: ${error.errorText}, errorDetail: ${error.errorDetail}")
                failureCallback.onFailed(error.errorCode, error.errorText, error.errorDetail)
            }
        }
    }

    /**
     * Copies the receiver into a new map and sets auth-token, replacing any existing key; with
     * token "abc", an empty map becomes {"auth-token": "abc"}, and a null token gives "".
     */
    internal fun Map<String, Any>.updateAuthToken(): Map<String, Any> {
        val auth = mutableMapOf<String, Any>()
        auth.putAll(this)
        auth["auth-token"] = authRequestCredential.npToken ?: ""
        return auth
    }

    override fun updateWith(npToken: String) {
        // The credential is replaced through copyWith rather than changed in place; because
        // additionalHeaders reads this var, the new token goes out on the next send.
        authRequestCredential = authRequestCredential.copyWith(npToken)
    }

    override fun validateAuth(errorCode: Int): NXPToyTokenExpiryHandler.AuthState {
        // Only the UnauthorizedAuthToken and ExpiredAuthToken codes count as auth failures; every
        // other code, success included, maps to Normal.
        return when (errorCode) {
            NXPSdkApiErrorCode.UnauthorizedAuthToken.code -> NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken
            NXPSdkApiErrorCode.ExpiredAuthToken.code -> NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken
            else -> NXPToyTokenExpiryHandler.AuthState.Normal
        }
    }
}
