/*
 * Turns raw HTTP responses from the Stamp server into typed results. A 200 body is parsed into the
 * requested response type. Other statuses yield an NXPError parsed from a JSON body, using the
 * Stamp field names in StampDeserializeRule, or else an error chosen from the HTTP status. Any
 * exception, including one from a failed parse, ends in a parse-error result.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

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

internal class NXPStampRequestManager : NXPNetworkManager() {
    override val deserializeRule: NXPCustomDeserializeField = StampDeserializeRule()

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>
    ): Result<T> {
        try {
            // The body is read once here and reused below, because an OkHttp body can be consumed
            // only once.
            val bodyRawValue = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $bodyRawValue")
            val statusCode = response.code

            if (statusCode == 200) {
                val responseObject = NXPJsonUtil.fromObject(bodyRawValue, responseType)
                // If parsing gives null, the !! throws and the catch below turns it into a parse
                // error.
                return Result.success(responseObject!!)
            }

            // An error body is only parsed when it holds actual JSON content
            if (bodyRawValue.isNullOrEmpty().not() && bodyRawValue != "{}" && NXPJsonUtil.isJsonString(bodyRawValue!!)) {
                // The rule is passed so that the Stamp-specific error field names can be handled
                // before parsing into NXPError.
                val convertRawValue = convertCustomDeserializeFieldIfNeeded(bodyRawValue, deserializeRule)
                val errorData = NXPJsonUtil.fromObject(convertRawValue, NXPError::class.java)
                return Result.failure(errorData!!)
            }

            // Example: a 404 whose body is empty or {} skips the JSON branch and gets its error
            // from the status here.
            val errorCode = getErrorCodeByHttpStatus(statusCode, responseType)
            return Result.failure(errorCode)
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Stamp request is failure($e)")
        }

        // Reached only after a caught exception, since every path inside try returns.
        return Result.failure(createParseError(responseType))
    }
}

/**
 * The Stamp server names its error fields error_code, error and error_description.
 */
private class StampDeserializeRule : NXPCustomDeserializeField {
    override val alternateErrorCodeName: String = "error_code"
    override val alternateErrorTextName: String = "error"
    override val alternateErrorDetailName: String = "error_description"
}
