/*
 * Sends JSON POST requests to paths under KmmIdentityManager.serverUrlStr and hands the outcome
 * back to suspending callers. Each call launches a request on KmmNetworkManager.scope and waits
 * for it through suspendCoroutine, and the continuation is resumed inside
 * Platform().runOnUiThread. Every request carries a user-code header and a project-name header
 * when those values exist, plus whatever KmmIdentityManager.setToySdkHeaders appends. On failure
 * the error message is reduced to the server's "error" value when one can be cut out of the
 * exception text, otherwise the raw message, otherwise "Unknown Error". callGetJanusRoomInfo
 * reports through a callback, callLog discards failures, and routeCall returns the raw response
 * text.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmSDKType
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

object KmmRemoteAppTestNetwork {

    /**
     * Never throws to its caller. Exactly one of the two callback arguments is non-null, either
     * the decoded room info or the throwable from any step, including a failed request.
     */
    suspend fun callGetJanusRoomInfo(commandID: String, result: (KmmJanusRoomInfo?, Throwable?) -> Unit) {
        try {
            // The locale entry may be null, so the map goes through notNullParams first. The
            // possibly null result is sent as the request body unchanged.
            val params: Map<String, Any>? = KmmParseCloud.notNullParams(
                mapOf(
                    "commandID" to commandID,
                    "locale" to KmmIdentityManager.nexon_toy_locale
                )
            )
            // The launched coroutine resumes this continuation exactly once on every path, once on
            // success and once in each branch of the error chain. The suspended caller depends on
            // that single resume.
            val circularOpenApproxResult: KmmJanusRoomInfo = suspendCoroutine { continuation ->
                KmmNetworkManager.scope.launch {
                    // A new HTTP client is created for every request.
                    val httpClient = Platform().httpClient()
                    try {
                        val response: HttpResponse = httpClient.post {
                            url("${KmmIdentityManager.serverUrlStr}/getJanusRoomInfo")
                            val userCode: String? = KmmIdentityManager.getUserCode()
                            headers {
                                userCode?.let { append("user-code", it) }
                                KmmIdentityManager.campaignId?.let { append("project-name", it) }
                                KmmIdentityManager.setToySdkHeaders(this)
                            }
                            contentType(ContentType.Application.Json)
                            setBody(params)
                        }
                        // A body that can't be decoded as KmmJanusRoomInfo throws here and is
                        // handled by the same catch as a failed request.
                        val roomInfo = response.body<KmmJanusRoomInfo>()
                        Platform().runOnUiThread { continuation.resume(roomInfo) }
                    } catch (error: Throwable) {
                        error.printStackTrace()
                        // Pull the server's "error" field out of the exception message when present
                        val errorSplited = error.message?.split("\"error\":\"")?.toTypedArray()
                        Platform().runOnUiThread {
                            // The text after the marker must be more than 5 characters long, and
                            // its last 3 characters are dropped. For example, the piece abcdef"}}
                            // becomes abcdef.
                            errorSplited?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                                // The throwable raised here surfaces at the suspension point and
                                // reaches the outer catch, which passes it to result as the second
                                // argument.
                                continuation.resumeWithException(Throwable(it[1].dropLast(3)))
                            } ?: error.message?.let {
                                continuation.resumeWithException(Throwable(it))
                            } ?: continuation.resumeWithException(Throwable("Unknown Error"))
                        }
                    }
                }
            }
            // The room info is stored before the callback runs, so code inside the callback
            // already sees the new value.
            KmmRemoteAppTestDataManager.janusRoomInfo = circularOpenApproxResult
            result(circularOpenApproxResult, null)
        } catch (e: Throwable) {
            println(e)
            result(null, e)
        }
    }

    /**
     * Expects "log" as a list of strings and "isNew" and "sid" as strings. A missing key or a
     * value of the wrong type throws before any request is made, and the empty outer catch
     * swallows that error as it does request failures.
     */
    suspend fun callLog(param: Map<String, Any>) {
        try {
            // The element type of the list isn't checked by this cast. Only the fact that the
            // value is a List is checked.
            @Suppress("UNCHECKED_CAST")
            val session = Session(
                param["log"] as List<String>,
                param["isNew"] as String,
                param["sid"] as String
            )
            suspendCoroutine<Unit> { continuation ->
                KmmNetworkManager.scope.launch {
                    val httpClient = Platform().httpClient()
                    try {
                        val response: HttpResponse = httpClient.post {
                            url("${KmmIdentityManager.serverUrlStr}/log")
                            val userCode: String? = KmmIdentityManager.getUserCode()
                            headers {
                                userCode?.let { append("user-code", it) }
                                KmmIdentityManager.campaignId?.let { append("project-name", it) }
                                KmmIdentityManager.setToySdkHeaders(this)
                            }
                            contentType(ContentType.Application.Json)
                            setBody(session)
                        }
                        // The response is read only to finish the call. Its content is not used.
                        val unit = response.body<Unit>()
                        Platform().runOnUiThread { continuation.resume(unit) }
                    } catch (error: Throwable) {
                        error.printStackTrace()
                        // Pull the server's "error" field out of the exception message when present
                        val errorSplited = error.message?.split("\"error\":\"")?.toTypedArray()
                        Platform().runOnUiThread {
                            errorSplited?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
                                continuation.resumeWithException(Throwable(it[1].dropLast(3)))
                            } ?: error.message?.let {
                                continuation.resumeWithException(Throwable(it))
                            } ?: continuation.resumeWithException(Throwable("Unknown Error"))
                        }
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Serialized as the JSON body of the log request, with the keys log, isNew and sid.
     */
    @Serializable
    data class Session(
        val log: List<String>,
        val isNew: String,
        val sid: String,
    )

    /**
     * A non-null loginCode replaces the stored user code in the user-code header. Returns the
     * response body as text, or throws a Throwable whose message comes from the error chain below.
     */
    suspend fun routeCall(route: String, params: Map<String, Any>, encryptedCode: String? = null, loginCode: String? = null): String  {
        println("route call name : $route" )
        /**
         * Unlike the other two calls, the client is created before suspending, on the caller's
         * coroutine.
         */
        val httpClient = Platform().httpClient()
        return suspendCoroutine { continuation ->
            KmmNetworkManager.scope.launch {
                try {
                    val url: Url = Url("${KmmIdentityManager.serverUrlStr}/$route")
                    println("urlString : $url")
                    println("route call params: $params")
                    // The Elvis operator falls back to the stored user code only when loginCode is
                    // null.
                    val userCode: String? = loginCode?:KmmIdentityManager.getUserCode()
                    val body: JsonObject? = KmmNetworkManager.convertMapToJson(params)
                    val res : HttpResponse = httpClient.request(url) {
                        method = HttpMethod.Post
                        headers {
                            userCode?.let { append("user-code", it) }
                            // The Content-Type header is appended even when no body is set further
                            // down.
                            append(HttpHeaders.ContentType, "application/json")
                            KmmIdentityManager.campaignId?.let { append("project-name", it) }
                            // The os and nexon-pc-sdk-type headers are sent only when their values
                            // are not UNDEFINED.
                            if (KmmIdentityManager.nexon_os_type != KmmOSType.UNDEFINED) {
                                append("os", KmmIdentityManager.nexon_os_type.name)
                            }
                            if (KmmIdentityManager.nexon_pc_sdk_type != KmmSDKType.UNDEFINED) {
                                append("nexon-pc-sdk-type", KmmIdentityManager.nexon_pc_sdk_type.name)
                            }
                            KmmIdentityManager.setToySdkHeaders(this)
                        }
                        // A null or empty JsonObject leaves the request without a body. For
                        // example, an empty params map sends a POST with headers only.
                        body?.takeIf { it.isNotEmpty() }?.let {
                            contentType(ContentType.Application.Json)
                            setBody(it)
                        }
                    }
                    val client = res.call
                    // Reads the whole body as a string, with no JSON decoding.
                    val result = client.body<String>()
                    println("route call result : $result")
                    Platform().runOnUiThread { continuation.resume(result) }
                } catch (error: Throwable) {
                    print(error)
                    error.printStackTrace()
                    val rawError = error.message
                    val errorSplited = rawError?.split("\"error\":\"")?.toTypedArray()
                    Platform().runOnUiThread {
                        // Uses the same extraction rule as the two calls above, written as an
                        // if/else chain. A piece of 5 characters or fewer falls through to the raw
                        // message.
                        if (errorSplited != null && errorSplited.size > 1 && errorSplited[1].length > 5) {
                            continuation.resumeWithException(Throwable(errorSplited[1].dropLast(3)))
                        }else if(rawError != null){
                            continuation.resumeWithException(Throwable(rawError))
                        }else{
                            continuation.resumeWithException(Throwable("Unknown Error"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Every field has a default, so a JSON object that lacks any of them still decodes, and code
     * defaults to 200.
     */
    @Serializable
    data class AppTestResultJsonObjectResponse(
        val result: JsonObject? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int = 200,
    )
}
