/*
 * Sends a JSON POST request to a path appended to AppConfig.userCode and hands the decoded
 * ParseCloudCallObjectResponse to a continuation supplied by the caller. fetch builds the request
 * with identifying headers, logs the parsed result through ErrorLogger, and resumes the
 * continuation inside runOnMain. Any failure, including a decoding failure, is turned into a
 * Throwable and resumed as an exception instead. Since a continuation can be resumed only once,
 * each instance is meant for a single fetch call.
 */
package app.cloud

import H2.V0
import H2.x0
import app.logging.ErrorLogger
import app.question.model.ParseCloudCallObjectResponse
import app.runtime.AppRuntime
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.serialization.json.JsonObject

class CloudCallResponseFetcher(
    private val path : String,
    private val body : JsonObject?,
    private val continuation: Continuation<ParseCloudCallObjectResponse?>,
) {
    suspend fun fetch() {
        val client = AppRuntime.HttpClientProvider.httpClient()
        try {
            val res = client.request {
                // No separator is inserted here, so path must already start with whatever the base
                // value needs.
                url(AppConfig.userCode + path)
                // The token is read inside the request builder, so each fetch reads it again.
                val userCode = AppConfig.fetchToyToken()
                headers {
                    userCode?.let {
                        append("user-code", it)
                    }
                    AppConfig.clientId?.let {
                        append("project-name", it)
                    }
                    append("app-system", AppRuntime.HttpClientProvider._appSystem)
                    append("app-version", AppRuntime.HttpClientProvider._appVersion)
                    // Extra headers are added after the fixed ones.
                    AppConfig.appendExtraHeaders(this)
                }
                contentType(ContentType.Application.Json)
                setBody(body)
                method = HttpMethod.Post
            }
            // If the body does not match ParseCloudCallObjectResponse, decoding throws and the
            // catch block handles it like a network error.
            val resData = res.body<ParseCloudCallObjectResponse>()
            ErrorLogger.log(resData)
            AppRuntime.HttpClientProvider.runOnMain {
                // The caller receives the parsed response on success.
                continuation.resume(resData)
            }
        } catch (e : Throwable){
            e.printStackTrace()

            // Parts of the message around the server's "error" field
            val message = e.message?.x0("\"error\":\"")?.toTypedArray()
            AppRuntime.HttpClientProvider.runOnMain {
                (
                        message?.takeIf {
                            // The server text is used only when there are at least two parts and
                            // the second is longer than five characters. Otherwise the raw message
                            // is used, and with no message at all the caller gets "Unknown Error".
                            it.size > 1 && it[1].length > 5
                        }
                        )?.let {
                            continuation.resumeWithException(Throwable(it[1].V0( 3)))
                        } ?: e.message?.let {
                            continuation.resumeWithException(Throwable(it))
                        } ?: continuation.resumeWithException(Throwable("Unknown Error"))
            }
        }
    }
}
