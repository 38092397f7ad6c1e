/*
 * Turns the OkHttp response of a push request into a Result of the expected type or a failure. The
 * body is read once as a string and logged. Status 200 takes the success path and every other
 * status takes the error path. JSON error bodies go through pushDeserializeRule and are then
 * parsed as NXPError. Any exception is logged and reported as a parse error for responseType.
 */
package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

internal class NXPPushRequestManager : NXPNetworkManager() {
    /**
     * Push 프로젝트 내부 Deserialize rule
     */
    private val pushDeserializeRule = NXPPushDeserializeRule()

    /** @suppress */
    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> {
        return try {
            val statusCode = response.code
            // An OkHttp body can be consumed only once, so every later step works on this string.
            val responseBodyString = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseBodyString")
            // Only exactly 200 counts as success; 201 or 204 go to the error branch.
            if (statusCode == 200) {
                // The class names must match exactly, so an empty body is accepted only when
                // NXPEmptyResponse itself was requested; for any other type it reaches the parser.
                if (responseBodyString.isNullOrEmpty() && responseType.name == NXPEmptyResponse::class.java.name) {
                    Result.success(responseType.cast(NXPEmptyResponse()))
                } else {
                    val json = NXPJsonUtil.fromObject(responseBodyString, responseType)
                    // A null parse result makes requireNotNull throw, and the catch below turns
                    // that into a parse error.
                    Result.success(requireNotNull(json))
                }
            } else {
                // Error 확인
                if (!responseBodyString.isNullOrEmpty() && "{}" != responseBodyString) {
                    if (NXPJsonUtil.isJsonString(responseBodyString)) {
                        val errorBody = convertCustomDeserializeFieldIfNeeded(
                            responseBodyString,
                            pushDeserializeRule
                        )
                        val parsedError = NXPJsonUtil.fromObject(errorBody, NXPError::class.java)
                        val errorReason = requireNotNull(parsedError) as NXPError
                        // This return leaves the function at once, so the status-based failure
                        // below is not reached.
                        return Result.failure(errorReason)
                    }
                }
                // Response 200이 아닌 경우 Error 처리
                Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Push request is failure(${e})")
            Result.failure(createParseError(responseType))
        }
    }
}
