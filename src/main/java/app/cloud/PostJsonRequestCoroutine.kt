/*
 * Sends a JSON POST to a cloud function and suspends the caller until the decoded JsonObject reply
 * arrives. The URL is AppConfig.userCode followed by funcName, the headers come from
 * ApplyFetchHeaders built with the fetched token, and paramMap is the body. The request runs on
 * Dispatchers.IO, and the caller is resumed through AppRuntime.dispatch with either a value or an
 * exception.
 */
package app.cloud

import app.runtime.AppRuntime
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(Throwable::class)
internal suspend inline fun postJsonRequest(funcName: String, paramMap: Map<String, Any>?): JsonObject {
    // Each path below resumes this continuation exactly once, with either the parsed body or one
    // exception.
    return suspendCoroutine { continuation ->
        // The request runs in its own coroutine; the caller is resumed through AppRuntime.dispatch
        CoroutineScope(Dispatchers.IO).launch {
            val currentHttpClient = AppRuntime.httpClient()
            try {
                val response = currentHttpClient.post {
                    val userCode = AppConfig.userCode
                    url(userCode + funcName)
                    val token = AppConfig.fetchToyToken()
                    headers(ApplyFetchHeaders(token))
                    contentType(ContentType.Application.Json)
                    setBody(paramMap)
                }
                val parseCloudResponse = response.call.body<JsonObject>()
                AppRuntime.dispatch(ResumeWithFetchValue(continuation, parseCloudResponse))
            } catch (ex: Throwable) {
                ex.printStackTrace()
                // Server errors carry their message after "error":" in the exception text
                val err = ex.message?.split("\"error\":\"")?.toTypedArray()
                AppRuntime.dispatch {
                    if (err != null && err.size > 1 && err[1].length > 5) {
                        // Keeps the text after the marker minus its last three characters, so a
                        // tail of `Invalid code"}}` becomes `Invalid code`; the original exception
                        // is not kept as the cause.
                        continuation.resumeWithException(Throwable(err[1].dropLast(3)))
                    } else {
                        continuation.resumeWithException(Throwable(ex.message ?: "Unknown Error"))
                    }
                }
            }
        }
    }
}
