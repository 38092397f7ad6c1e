package com.callalin.core_ktx.auth

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPEncryptForIdentityVerificationRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPEncryptForIdentityVerificationResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Account requests of the signed-in user.
 */
object NXPAuth {

    interface EncryptForIdentityVerificationCallback {
        fun onComplete(state: String, webToken: String)
        fun onFailure(error: NXPError)
    }

    /**
     * Gets the state and web token of the identity verification page; the callback runs on the main thread.
     */
    @JvmStatic
    fun issueWebToken(callback: EncryptForIdentityVerificationCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                NXPBoltRequestManager().execute(
                    NXPEncryptForIdentityVerificationRequest(),
                    NXPEncryptForIdentityVerificationResponse::class.java
                )
            }
            result.fold(onSuccess = { response ->
                if (response.errorCode == NXToyErrorCode.SUCCESS.code) {
                    callback.onComplete(response.result.state, response.result.webToken)
                } else {
                    callback.onFailure(NXPError(response.errorCode, response.errorText, response.errorDetail))
                }
            }, onFailure = { throwable ->
                callback.onFailure(
                    throwable as? NXPError
                        ?: NXPError(NXToyErrorCode.INVALID_NETWORK.code, throwable.message, throwable.message)
                )
            })
        }
    }
}
