/*
 * Posts a JSON request to a cloud function only for its effect, and suspends the caller until it
 * completes. The request is built as in postJsonRequest. The reply is decoded as
 * ParseCloudCallObjectResponse and passed to ErrorLogger.record, and then the caller is resumed
 * with null. Failures become a new Throwable, which is resumed through AppRuntime.dispatch.
 */
package app.cloud

import app.question.model.ParseCloudCallObjectResponse
import app.runtime.AppRuntime
import app.util.ErrorLogger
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
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal suspend inline fun postRequest(funcName: String, paramMap: Map<String, Any>?) {
    suspendCoroutine<Any?> { continuation ->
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
                // If the reply cannot be decoded into this type, this throws and takes the error
                // path, so the caller gets an exception even when the request itself went through.
                val parseCloudResponse = response.call.body<ParseCloudCallObjectResponse>()
                ErrorLogger.record(parseCloudResponse)
                AppRuntime.dispatch(ResumeWithFetchValue(continuation, null))
            } catch (ex: Throwable) {
                ex.printStackTrace()
                // Server errors carry their message after "error":" in the exception text
                val err = ex.message?.split("\"error\":\"")?.toTypedArray()
                AppRuntime.dispatch {
                    // The server text is used only when something follows the marker and is longer
                    // than five characters. Otherwise the whole exception message is used, or
                    // "Unknown Error" when it is null.
                    if (err != null && err.size > 1 && err[1].length > 5) {
                        continuation.resumeWithException(Throwable(err[1].dropLast(3)))
                    } else {
                        continuation.resumeWithException(Throwable(ex.message ?: "Unknown Error"))
                    }
                }
            }
        }
    }
}
