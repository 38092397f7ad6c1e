/*
 * Posts a call to a named cloud function on the server from KmmIdentityManager and resumes the
 * given continuation with the outcome, every time through Platform().runOnUiThread. Params become
 * a JSON body, and headers come from parseHeadersBlock. On success the body is decoded according
 * to responseType. A ResponseException has its decoded error delivered as a JSON string success
 * value, while any other failure resumes with that exception.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.ParseCloudCallArrayResponse
import io.lorralor.sharedmodule.model.ParseCloudCallBooleanResponse
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import io.lorralor.sharedmodule.model.ParseCloudCallStringResponse
import io.lorralor.sharedmodule.model._ParseError
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlin.coroutines.Continuation
import kotlinx.serialization.encodeToString

internal suspend fun parseCloudKmm(
    functionName: String,
    params: Map<String, Any>?,
    client: HttpClient,
    responseType: KmmParseResponseType,
    sessionToken: String?,
    headers: Map<String, Any?>?,
    callback: Continuation<Any?>
) {
    try {
        val serverUrl: String?
        val serverUrlString: String
        // Both branches read the same server URL and only the path differs: a server URL S with
        // function foo gives S/parse/functions/foo for APP and S/foo otherwise.
        when (KmmIdentityManager.systemType) {
            KmmSystemType.APP -> {
                serverUrl = KmmIdentityManager.serverUrlStr
                serverUrlString = "$serverUrl/parse/functions/$functionName"
            }
            else -> {
                serverUrl = KmmIdentityManager.serverUrlStr
                serverUrlString = "$serverUrl/$functionName"
            }
        }
        val url = Url(serverUrlString)
        KmmUtility.printLog("server url : $url")
        KmmUtility.printLog("cloud call: $functionName")
        KmmUtility.printLog("cloud call params: $params")

        val mapParams = KmmNetworkManager.convertMapToJson(params)
        val response: HttpResponse = client.post(url) {
            headers {
                parseHeadersBlock(sessionToken, headers)
            }
            // When convertMapToJson yields null, the POST goes out with no body and no JSON
            // content type.
            if (mapParams != null) {
                contentType(ContentType.Application.Json)
                setBody(mapParams)
            }
        }
        KmmUtility.printLog("cloud call KMM was successful: <$functionName>")
        when(responseType) {
            KmmParseResponseType.JSON_ARRAY -> {
                // Unlike the object case, a decode failure here is not caught locally and falls to
                // the catch blocks below.
                val parseResponse = response.body<ParseCloudCallArrayResponse>()
                Platform().runOnUiThread(ResumeWithValue(callback, parseResponse.result))
            } KmmParseResponseType.JSON_OBJECT -> {
                // A missing or unreadable object result is delivered as null
                val parseResult = try {
                    val parseResponse = response.body<ParseCloudCallObjectResponse>()
                    parseResponse.result
                } catch (e: Throwable) {
                    KmmUtility.printLog("There is no query result, we are returning null : <$functionName>")
                    null
                }
                Platform().runOnUiThread(ResumeWithValue(callback, parseResult))
            } KmmParseResponseType.STRING -> {
                val parseResponse = response.body<ParseCloudCallStringResponse>()
                Platform().runOnUiThread(ResumeWithValue(callback, parseResponse.result))
            } KmmParseResponseType.BOOLEAN -> {
                val parseResponse = response.body<ParseCloudCallBooleanResponse>()
                Platform().runOnUiThread(ResumeWithValue(callback, parseResponse.result))
            }
            else -> {
                // Other response types decode the whole body without unwrapping a result field.
                val parseResponse = response.body<Any?>()
                Platform().runOnUiThread(ResumeWithValue(callback, parseResponse))
            }
        }
    } catch (e: ResponseException) {
        KmmUtility.printLog("cloud call KMM was FAILED: <$functionName>")
        e.printStackTrace()
        try {
            // The error body is tagged with the function name and params, then sent to the caller
            // as a JSON string value rather than an exception.
            val parseError = e.response.body<_ParseError>()
            parseError.setParams(functionName, params)
            // Notify the app when the session token is no longer valid
            if((parseError.code == 209 && (parseError.error == "Invalid session token" || parseError.error == "Session token is expired."))
                || parseError.error?.endsWith("403)") == true
            ) {
                KmmIdentityManager.sessionTokenCallback?.invoke()
            }
            val jsonString = KmmNetworkManager.json.encodeToString(parseError)
            Platform().runOnUiThread(ResumeWithValue(callback, jsonString))
        } catch (e: Throwable) {
            // If the error body cannot be decoded or encoded, the continuation fails with that
            // exception instead.
            Platform().runOnUiThread(ResumeWithException(callback, e))
        }
    } catch (e: Throwable) {
        // Any other failure, such as URL parsing or network errors, resumes with the raw
        // exception.
        Platform().runOnUiThread(ResumeWithException(callback, e))
    }
}
