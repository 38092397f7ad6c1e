/*
 * Sends a POST to a server route and hands the decoded reply back through a caller-supplied
 * continuation rather than returning it. The JSON body is the given map with the signed-in user id
 * added. The headers are read from the identity state held in KmmIdentityManager. Success and
 * failure are both resumed inside Platform().runOnUiThread, and a failure also cancels the scope
 * the caller passed in.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.JsonObject

// call route-call method on server
suspend fun routeCallRequest(scope: CoroutineScope, path: String, bodyParams: Map<String, Any>?, useSessionToken: Boolean, continuation: Continuation<Any?>) {
    // Each call gets its client from a fresh Platform() instance.
    val client = Platform().httpClient()
    var params = bodyParams

    try {
        // The path is joined after a slash, so "users/list" becomes "<serverUrlStr>/users/list".
        val urlString = "${KmmIdentityManager.serverUrlStr}/$path"
        val url = Url(urlString)

        KmmUtility.printLog("urlstring : $url")

        val myUserId = KmmIdentityManager.getMyUserId()
        // An existing "id" key wins over the user id. A null map becomes a one-entry map, so {"a"
        // to 1} with user "u7" turns into {"a" to 1, "id" to "u7"}. With no user id, the params
        // stay as given and may remain null.
        if (myUserId != null) {
            params = params?.let {
                if (it["id"] == null) {
                    it + ("id" to myUserId)
                } else {
                    it
                }
            } ?: mapOf("id" to myUserId)
        }

        KmmUtility.printLog("route call params: $params")

        val usercode = KmmIdentityManager.getUserCode()
        // The project-name header is only sent for the two test system types.
        val campaignId = when (KmmIdentityManager.systemType) {
            KmmSystemType.APP_TEST_SDK, KmmSystemType.APP_TEST_PATCHER -> {
                KmmIdentityManager.campaignId
            }

            else -> {
                null
            }
        }

        val convParams: JsonObject? = KmmNetworkManager.convertMapToJson(params)

        val httpStatement = client.prepareRequest(url) {
            method = HttpMethod.Post
            headers {
                usercode?.let {
                    append("user-code", it)
                }
                campaignId?.let {
                    append("project-name", it)
                }
                KmmIdentityManager.clientKey?.let {
                    append("X-Parse-Client-Key", it)
                }
                KmmIdentityManager.restAPIKey?.let {
                    append("X-Parse-REST-API-Key", it)
                }
                KmmIdentityManager.applicationId?.let {
                    append("X-Parse-Application-Id", it)
                }
                // The session token is attached only when the caller asks for it and one is
                // stored.
                if (useSessionToken) {
                    KmmIdentityManager.sessionToken?.let {
                        append("X-Parse-Session-Token", it)
                    }
                }
                // setToySdkHeaders receives this header builder, so it can add headers before the
                // content type is appended.
                KmmIdentityManager.setToySdkHeaders(this)
                append(
                    HttpHeaders.ContentType, "application/json"
                )
            }

            // When the conversion yields null, the request goes out with no body.
            convParams?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }

        val response = httpStatement.execute()
        val receivedResult = response.body<String>()
        KmmUtility.printLog("route call result: $receivedResult")
        val bodyData = Platform().convertHttpResponse(receivedResult)

        Platform().runOnUiThread {
            continuation.resume(bodyData)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
        // A message like {"code":141,"error":"Bad input"} splits into two parts. Part one is Bad
        // input"}, which the UI block trims to Bad input. Without the marker, it falls back to the
        // whole message.
        val message = e.message?.split("\"error\":\"")?.toTypedArray()

        Platform().runOnUiThread {
            // the server error text follows the "error":" marker, if present
            val errorMessage = message?.getOrNull(1)?.substringBefore("\"") ?: e.message
            continuation.resumeWithException(Exception(errorMessage, e))
            // The scope is cancelled only after the exception has been delivered to the
            // continuation.
            scope.cancel()
        }
    }
}
