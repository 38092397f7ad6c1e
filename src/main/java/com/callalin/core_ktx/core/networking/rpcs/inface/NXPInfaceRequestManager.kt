/*
 * Turns OkHttp responses from Inface into Result values. A 200 body is parsed into the requested
 * type by onSuccess. A failed response with an empty, "{}" or non-JSON body is mapped from its
 * status alone. A body with a nested "error" object is read through the gateway field rule into an
 * NXPError carrying 401 or 10404. Any other body goes to onFailure. Exceptions anywhere in this
 * path become a parse error for the requested type.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil

import okhttp3.Response

/**
 * Inface 요청 시 사용되는 매니저
 *
 * 에러가 "error" 객체에 담긴 특수한 Response를 갖기 때문에 별도 관리한다.
 */
internal open class NXPInfaceRequestManager : NXPNetworkManager() {
    /**
     * Used only for the nested "error" object; onFailure uses the inherited deserializeRule
     * instead.
     */
    private val gatewayDeserializeRule = GatewayDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>
    ): Result<T> {
        try {
            val statusCode = response.code
            // An OkHttp body can be consumed only once, so it is read here and every later step
            // works on bodyPlain.
            val bodyPlain = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $bodyPlain")

            if (statusCode == 200) {
                // A null body makes the !! throw, and the outer catch turns that into a parse
                // error.
                return onSuccess(bodyPlain!!, responseType)
            } else if (bodyPlain.isNullOrEmpty() || "{}" == bodyPlain || !NXPJsonUtil.isJsonString(bodyPlain)) {
                return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            } else {
                // the "error" element is serialized as-is ("null" when absent)
                val errorTarget = NXPJsonUtil.fromJsonString(bodyPlain)?.get("error").toString()
                if (NXPJsonUtil.isJsonString(errorTarget)) {
                    val error = NXPJsonUtil.fromObject(
                        convertCustomDeserializeFieldIfNeeded(errorTarget, gatewayDeserializeRule),
                        NXPError::class.java
                    )!!
                    // Only a 401 keeps its own code. Every other non-200 status becomes 10404 with
                    // the status appended to the detail; for example, a 503 with detail "X" gives
                    // "X(503)".
                    return if (statusCode == NXPInfaceErrorCode.Unauthorized.code) {
                        Result.failure(
                            NXPError(
                                NXPInfaceErrorCode.Unauthorized.code,
                                error.errorText,
                                error.errorDetail
                            )
                        )
                    } else {
                        Result.failure(
                            NXPError(
                                NXPInfaceErrorCode.InfaceGatewayNotReached.code,
                                error.errorText,
                                error.errorDetail + "(" + statusCode + ")"
                            )
                        )
                    }
                } else {
                    // A JSON body without a usable "error" object is parsed as a whole, as a plain
                    // error.
                    return onFailure(bodyPlain, responseType)
                }
            }
        } catch (ex: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Inface request is failure($ex)")
            // This also catches the !! on a null NXPError parse.
            return Result.failure(createParseError(responseType))
        }
    }

    /**
     * Open so subclasses can change how a whole error body maps to NXPError; a parse failure or
     * null result gives a parse error instead.
     */
    internal open fun <T : NXPResponse> onFailure(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            Result.failure(
                NXPJsonUtil.fromObject(
                    convertCustomDeserializeFieldIfNeeded(bodyPlain, deserializeRule),
                    NXPError::class.java
                )!!
            )
        } catch (ex: Exception) {
            Result.failure(createParseError(responseType))
        }
    }

    internal open fun <T : NXPResponse> onSuccess(bodyPlain: String, responseType: Class<T>): Result<T> {
        return try {
            // The !! turns a null parse result into an exception, so it ends as a parse error
            // rather than a success holding null.
            Result.success(NXPJsonUtil.fromObject(bodyPlain, responseType)!!)
        } catch (ex: Exception) {
            Result.failure(createParseError(responseType))
        }
    }
}

/**
 * The gateway's "error" object names its fields code, message and errorType.
 */
private class GatewayDeserializeRule : NXPCustomDeserializeField {
    override val alternateErrorCodeName: String = "code"
    override val alternateErrorTextName: String = "message"
    override val alternateErrorDetailName: String = "errorType"
}
