/*
 * Turns an OkHttp response into a typed Result. A 200 body is parsed into the requested response
 * type. Any other status becomes a failed Result holding an NXPError. Any exception along the way
 * becomes the error from createParseError.
 */
package com.callalin.core_ktx.core.networking

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response
import java.net.HttpURLConnection

internal class CommonRequestManager : NXPNetworkManager() {
    override fun <T: NXPResponse> handleResponse(response: Response, responseType: Class<T>): Result<T> {
        return try {
            val statusCode = response.code
            // The body can be read only once, so it is kept as a string for the log line and for
            // both parse paths.
            val responseBodyString = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseBodyString")
            if (response.code == HttpURLConnection.HTTP_OK) {
                val responseData = NXPJsonUtil.fromObject(responseBodyString, responseType)
                // If parsing yields null, this throws and the catch below turns it into a parse
                // error.
                Result.success(responseData!!)
            } else {
                // A missing, empty, "{}" or non-JSON error body has no error fields, so the error
                // comes from the status code alone; for example 503 maps to
                // TOYSERVER_INTERNAL_SERVER_ERROR.
                val errorResponse: NXPError = if(responseBodyString.isNullOrEmpty() || "{}".equals(responseBodyString) || NXPJsonUtil.isJsonString(responseBodyString).not()){
                    getErrorCodeByHttpStatus(statusCode, responseType)
                }else{
                    val convertJsonString = convertCustomDeserializeFieldIfNeeded(responseBodyString, deserializeRule)
                    //Json Parse Error
                    val erroResponse : NXPError? = try {
                        NXPJsonUtil.serializeNullsGson.fromJson<NXPError>(convertJsonString, object : TypeToken<NXPError>() {}.type)
                    }catch (ex : java.lang.Exception){
                        ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $ex\n originalJsonString:${convertJsonString}")
                        null
                    }
                    // When Gson fails, the null here throws and the outer catch reports a parse
                    // error instead of the server's error.
                    erroResponse!!
                }
                Result.failure(errorResponse)
            }
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }
}
