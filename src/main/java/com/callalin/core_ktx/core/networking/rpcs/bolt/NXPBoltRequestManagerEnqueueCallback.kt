/*
 * Wraps a caller's callback for a Bolt request and checks successful responses for token errors
 * before passing them on. Failures go straight to the caller. An auth-not-valid code asks the
 * manager's token event to delete the request's token, then still forwards the response. An
 * expired-token code fetches a new token on the IO dispatcher, stores it, and re-enqueues the same
 * request with the original callback, or reports a failure if no token comes back.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NXPBoltRequestManagerEnqueueCallback<T : NXPResponse>(
    private val nxpRequest: NXPRequest,
    private val manager: NXPBoltRequestManager,
    private val callback: NXPNetworkCallback<T>,
    private val responseType: Class<T>
) : NXPNetworkCallback<T> {

    override fun onFailure(nxpError: NXPError) {
        this.callback.onFailure(nxpError)
    }

    override fun onSuccess(response: T) {
        if (response is NXPBoltResponseBase) {
            when (response.errorCode) {
                // Once the token is deleted, this falls through to onSuccess below, so the caller
                // still receives the rejected response.
                NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code -> {
                    if (nxpRequest is NXPBoltRequestBase) {
                        manager.tokenUpdateEvent.onDeleteToken(null, nxpRequest.npToken)
                    }
                }

                NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.code -> {

                    // The refresh runs in a new Main-dispatched scope, and the expired response is
                    // never forwarded. The caller hears only from the retried request or from the
                    // failure below.
                    CoroutineScope(Dispatchers.Main).launch {
                        val tokenResponse = withContext(Dispatchers.IO) {
                            manager.createTokenRequest()
                        }

                        if (tokenResponse != null) {
                            val npToken = tokenResponse.result.npToken
                            manager.tokenUpdateEvent.onUpdateToken(null, npToken)

                            if (nxpRequest is NXPBoltRequestBase) {
                                // Only Bolt requests carry a token field; any other request is
                                // retried unchanged.
                                nxpRequest.npToken = npToken
                            }

                            manager.enqueue(nxpRequest, responseType, callback)
                            return@launch
                        }

                        callback.onFailure(NXPError(
                            NXToyErrorCode.INVALID_NETWORK.code,
                            "Token refresh fail.",
                            "Token refresh fail."))
                    }
                    // Returning here keeps the expired response from reaching the caller while the
                    // refresh is pending.
                    return
                }
            }
        }

        this.callback.onSuccess(response)
    }
}
