package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPCreateNPTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPCreateNPTokenResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

/**
 * Bolt (.nx) 요청 시 사용되는 매니저
 *
 * A 200 body comes encrypted with the response type's crypto type, keyed by the npsn the request
 * sent in clear; error bodies come plain. An expired token is refreshed through createNPToken.nx
 * and the request sent again; a token the server no longer knows is deleted.
 */
internal class NXPBoltRequestManager : NXPNetworkManager() {

    val tokenUpdateEvent: NXPToyTokenUpdateEvent = NXPToyTokenEventPublisherImpl

    override fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        super.enqueue(
            nxpRequest,
            responseType,
            NXPBoltRequestManagerEnqueueCallback(nxpRequest, this, callback, responseType)
        )
    }

    override suspend fun <T : NXPResponse> execute(
        nxpRequest: NXPRequest,
        responseType: Class<T>
    ): Result<T> {
        val result = super.execute(nxpRequest, responseType)
        val response = result.getOrNull() as? NXPBoltResponseBase ?: return result

        when (response.errorCode) {
            NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code -> {
                if (nxpRequest is NXPBoltRequestBase) {
                    tokenUpdateEvent.onDeleteToken(nxpRequest.guid, nxpRequest.npToken)
                }
            }

            NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.code -> {
                val tokenResponse = createTokenRequest()
                    ?: return Result.failure(
                        NXPError(NXToyErrorCode.INVALID_NETWORK.code, "Token refresh fail.", "Token refresh fail.")
                    )
                val npToken = tokenResponse.result.npToken
                tokenUpdateEvent.onUpdateToken((nxpRequest as? NXPBoltRequestBase)?.guid, npToken)
                if (nxpRequest is NXPBoltRequestBase) {
                    nxpRequest.npToken = npToken
                }
                return execute(nxpRequest, responseType)
            }
        }
        return result
    }

    /**
     * Asks for a new npToken. Null when the call fails or the server answers with an error.
     */
    suspend fun createTokenRequest(): NXPCreateNPTokenResponse? {
        val result = super.execute(NXPCreateNPTokenRequest(), NXPCreateNPTokenResponse::class.java)
        return result.getOrNull()?.takeIf { it.errorCode == NXToyErrorCode.SUCCESS.code }
    }

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>
    ): Result<T> {
        return try {
            val statusCode = response.code
            // An OkHttp body can be read once only.
            val bodyBytes = response.body?.bytes() ?: ByteArray(0)

            if (statusCode == 200) {
                val npsn = response.request.header(NPSN)?.toLongOrNull() ?: 0L
                val decrypted = with(CipherUtil) { bodyBytes.decrypt(decryptType(responseType), npsn) }
                    ?: return Result.failure(
                        NXPError(
                            NXToyErrorCode.PARSE_ERR1.code,
                            "Response decrypt fail.",
                            "${NXPBoltRequestManager::class.java.simpleName} fail to decrypt ${responseType.simpleName}"
                        )
                    )
                val bodyPlain = String(decrypted)
                ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")
                Result.success(NXPJsonUtil.fromObject(bodyPlain, responseType)!!)
            } else {
                val bodyPlain = String(bodyBytes)
                ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")
                if (bodyPlain.isEmpty() || "{}" == bodyPlain || !NXPJsonUtil.isJsonString(bodyPlain)) {
                    Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
                } else {
                    Result.failure(
                        NXPJsonUtil.fromObject(
                            convertCustomDeserializeFieldIfNeeded(bodyPlain, deserializeRule),
                            NXPError::class.java
                        )!!
                    )
                }
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Bolt request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }

    /**
     * The crypto type a response class declares; an empty instance is read for it.
     */
    private fun decryptType(responseType: Class<out NXPResponse>): NXPCryptoType {
        if (!NXPDecryptable::class.java.isAssignableFrom(responseType)) return NXPCryptoType.NONE
        return (NXPJsonUtil.fromObject("{}", responseType) as? NXPDecryptable)?.cryptoType
            ?: NXPCryptoType.COMMON
    }

    companion object {
        private const val NPSN = "npsn"
    }
}
