/*
 * Turns each raw OkHttp response into a Result. A 200 body is parsed straight into the requested
 * response type. Other statuses whose body is empty, "{}" or not JSON become a status-based error.
 * Remaining bodies are remapped through deserializeRule and parsed as NXPError. Any exception
 * along the way becomes a parse error.
 */
package com.callalin.core_ktx.core.networking.rpcs.community

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil

import okhttp3.Response

internal class NXPCommunityRequestManager : NXPNetworkManager() {

    /**
     * An empty anonymous implementation, so remapping uses only the interface's default members.
     */
    override val deserializeRule: NXPCustomDeserializeField = object : NXPCustomDeserializeField {}

    override fun <T : NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> {
        return try {
            val statusCode = response.code
            // OkHttp's body string() consumes the body, so the text is read once here and reused
            // for logging and parsing.
            val responseText = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseText")
            if (statusCode == 200) {
                // A null parse result throws from !!, and the outer catch turns that into a parse
                // error.
                Result.success(NXPJsonUtil.fromObject(responseText, responseType)!!)
            } else if (responseText.isNullOrEmpty() || responseText == "{}" || !NXPJsonUtil.isJsonString(responseText)) {
                // For example, a 500 with an empty body or with "{}" maps straight to the
                // status-based error without any parsing.
                Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
            } else {
                // Error bodies are parsed as NXPError after remapping the custom field names
                val convertedText = convertCustomDeserializeFieldIfNeeded(responseText, deserializeRule)
                var error: NXPError? = null
                try {
                    error = NXPJsonUtil.serializeNullsGson.fromJson(convertedText, object : TypeToken<NXPError>() {}.type)
                } catch (e: Exception) {
                    ToyLog.e(
                        DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$convertedText"
                    )
                }
                // If parsing failed, error is still null and !! throws, so the outer catch returns
                // a parse error instead.
                Result.failure(error!!)
            }
        } catch (e: Exception) {
            ToyLog.e(
                DefaultCategory.COMMON, "Community request is failure(${e})"
            )
            Result.failure(createParseError(responseType))
        }
    }
}
