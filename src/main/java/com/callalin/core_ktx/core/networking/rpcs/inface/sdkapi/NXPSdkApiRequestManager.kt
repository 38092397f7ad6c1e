/*
 * Adds token-expiry handling to the base interface request manager for requests that implement
 * NXPToyTokenExpiryHandler. Both the callback path (enqueue) and the suspend path (execute) run
 * the base call first and check a failure's error code with validateAuth. An unauthorized token is
 * announced for deletion and the error is passed on. An expired token is refreshed, published and
 * applied to the request, and then the request is sent again. Successful bodies go through the
 * custom field conversion before being parsed.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NXPSdkApiRequestManager : NXPInfaceRequestManager() {
    /**
     * onSuccess uses this rule to rewrite custom fields in the raw body before JSON parsing.
     */
    override val deserializeRule: NXPCustomDeserializeField = DeserializeRule()

    /**
     * Points at a shared publisher object, so token updates and deletions reach the same listeners
     * from every manager instance.
     */
    val tokenUpdateEvent: NXPToyTokenUpdateEvent = NXPToyTokenEventPublisherImpl

    /**
     * Turns the callback-based refresh into a suspend call that resumes with success, or with an
     * NXPError built from the failure's code, message and type.
     */
    private suspend fun refreshToken(nxpRequest: NXPToyTokenExpiryHandler): Result<Unit> =
        suspendCancellableCoroutine { cont ->
            nxpRequest.refreshToken(
                { token ->
                    tokenUpdateEvent.onUpdateToken(nxpRequest.authRequestCredential.guid, token)
                    // The request gets the new token before the coroutine resumes, so the repeat
                    // execute that follows sends the refreshed credential.
                    nxpRequest.updateWith(token)
                    cont.safeResume(Result.success(Unit))
                },
                { code, message, errorType ->
                    cont.safeResume(Result.failure(NXPError(code, message, errorType)))
                },
            )
        }

    override fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>,
    ) {
        // Wraps the caller's callback so that auth failures are handled before the caller sees
        // them.
        super.enqueue(nxpRequest, responseType, object : NXPNetworkCallback<T> {
            override fun onSuccess(response: T) {
                callback.onSuccess(response)
            }

            override fun onFailure(nxpError: NXPError) {
                if (nxpRequest is NXPToyTokenExpiryHandler) {
                    when (nxpRequest.validateAuth(nxpError.errorCode)) {
                        NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken -> {
                            // The stale token is announced for deletion only when one is present.
                            // The original error still reaches the caller at the final onFailure.
                            nxpRequest.authRequestCredential.npToken?.let {
                                tokenUpdateEvent.onDeleteToken(nxpRequest.authRequestCredential.guid, it)
                            }
                        }

                        NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken -> {
                            // The same request is re-enqueued with the original callback after the
                            // refresh. The retry passes through this wrapper again, so another
                            // expiry starts another refresh.
                            nxpRequest.refreshToken(
                                { token ->
                                    tokenUpdateEvent.onUpdateToken(nxpRequest.authRequestCredential.guid, token)
                                    nxpRequest.updateWith(token)
                                    enqueue(nxpRequest, responseType, callback)
                                },
                                { code, message, errorType ->
                                    callback.onFailure(NXPError(code, message, errorType))
                                },
                            )
                            // Skips the final onFailure, so the caller sees only the retry's
                            // outcome or the refresh error, never the expired attempt.
                            return
                        }

                        else -> {}
                    }
                }
                // Reached for requests that are not NXPToyTokenExpiryHandler, for Normal and for
                // unauthorized states.
                callback.onFailure(nxpError)
            }
        })
    }

    override suspend fun <T : NXPResponse> execute(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
    ): Result<T> {
        val result = super.execute(nxpRequest, responseType)

        // A successful result returns at once, so validateAuth runs only on failures.
        val error = result.exceptionOrNull() ?: return result
        val nxpError = error as NXPError

        if (nxpRequest !is NXPToyTokenExpiryHandler) return result

        return when (nxpRequest.validateAuth(nxpError.errorCode)) {
            NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken -> {
                nxpRequest.authRequestCredential.npToken?.let {
                    tokenUpdateEvent.onDeleteToken(nxpRequest.authRequestCredential.guid, it)
                }

                result
            }

            NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken -> {
                // This suspends until the refresh callback fires. A failed refresh ends the call
                // with the refresh error in place of the original error.
                val refreshResult = refreshToken(nxpRequest)
                refreshResult.exceptionOrNull()?.let { refreshError ->
                    /**
                     * Note: 토큰 재갱신에서 실패한 경우 에러를 return
                     */
                    return Result.failure(refreshError)
                }

                // Recursive retry with the refreshed token. Its result, including any further
                // expiry handling, becomes this call's result.
                execute(nxpRequest, responseType)
            }

            NXPToyTokenExpiryHandler.AuthState.Normal -> {
                result
            }
        }
    }

    override fun <T : NXPResponse> onSuccess(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            val parsedBodyPlain = convertCustomDeserializeFieldIfNeeded(bodyPlain, deserializeRule)
            // The !! turns a null parse into an exception. Like any conversion or parse exception,
            // it is caught below and reported as a parse error for responseType, and the cause is
            // only logged.
            val progressedResponse = NXPJsonUtil.fromObject(parsedBodyPlain, responseType)!!
            Result.success(progressedResponse)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Sdk-Api request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }
}
