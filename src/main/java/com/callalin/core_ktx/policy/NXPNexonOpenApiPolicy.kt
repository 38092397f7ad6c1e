package com.callalin.core_ktx.policy

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model.NXPNexonOpenApiEnable
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request.NXPGetNexonOpenApiPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request.NXPSetNexonOpenApiPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.response.NXPNexonOpenApiPolicyResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The open-API policy of the signed-in user on the Bolt server. A call that does not reach the server fails with
 * [InvalidNetworkException], an answer without the policy with [OperationFailedException], a server error with its
 * [NXPError].
 */
@ExcludeFromDocs
class NXPNexonOpenApiPolicy {

    class InvalidNetworkException(message: String? = null) : Exception(message)

    class OperationFailedException(message: String? = null) : Exception(message)

    suspend fun getPolicy(): Result<NXPNexonOpenApiEnable> =
        execute(NXPGetNexonOpenApiPolicyRequest()).mapCatching { response ->
            response.result ?: throw OperationFailedException("no policy in the answer")
        }

    suspend fun setPolicy(enable: NXPNexonOpenApiEnable): Result<Unit> =
        execute(NXPSetNexonOpenApiPolicyRequest(enable.state)).map { }

    private suspend fun execute(request: NXPRequest): Result<NXPNexonOpenApiPolicyResponse> = withContext(Dispatchers.IO) {
        NXPBoltRequestManager().execute(request, NXPNexonOpenApiPolicyResponse::class.java)
    }.fold(onSuccess = { response ->
        if (response.errorCode == NXToyErrorCode.SUCCESS.code) {
            Result.success(response)
        } else {
            Result.failure(NXPError(response.errorCode, response.errorText, response.errorDetail))
        }
    }, onFailure = { throwable ->
        if (throwable is NXPError && !NXPNetworkUtil.isNetworkError(throwable.errorCode)) {
            Result.failure(throwable)
        } else {
            Result.failure(InvalidNetworkException(throwable.message))
        }
    })
}
