/*
 * Sends the same JSON POST request with the same headers as CloudCallResponseFetcher, but decodes
 * the reply as a plain JsonObject and does not log it. fetch resumes the caller's continuation
 * inside runOnMain. On success it passes the object, and on failure it passes a Throwable built
 * from the error message. The continuation is non-nullable, so a successful call always delivers
 * an object.
 */
package app.cloud

import H2.V0
import H2.x0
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

class JsonCallFetcher(
    private val path : String,
    private val body : JsonObject?,
    private val continuation: Continuation<JsonObject>,
) {
    suspend fun fetch() {
        val client = AppRuntime.HttpClientProvider.httpClient()
        try {
            val res = client.request {
                // The base value and path are joined with no separator.
                url(AppConfig.userCode + path)
                val userCode = AppConfig.fetchToyToken()
                headers{
                    // The user-code header is sent only when fetchToyToken returns non-null, and
                    // project-name only when it is set.
                    userCode?.let {
                        append("user-code",it)
                    }
                    AppConfig.clientId?.let {
                        append("project-name", it)
                    }
                    append("app-system", AppRuntime.HttpClientProvider._appSystem)
                    append("app-version", AppRuntime.HttpClientProvider._appVersion)
                    AppConfig.appendExtraHeaders(this)
                }
                contentType(ContentType.Application.Json)
                setBody(body)
                method = HttpMethod.Post
            }
            // If the reply is not a JSON object, decoding throws and the failure path runs.
            val resData = res.body<JsonObject>()
            AppRuntime.HttpClientProvider.runOnMain {
                continuation.resume(resData)
            }
        } catch (e : Throwable){
            e.printStackTrace()

            // Parts of the message around the server's "error" field
            val message = e.message?.x0("\"error\":\"")?.toTypedArray()
            // Failures are also delivered inside runOnMain, so the caller resumes in the same
            // place on either outcome.
            AppRuntime.HttpClientProvider.runOnMain {
                (
                        message?.takeIf {
                            // Given two parts with a second part of six or more characters, a
                            // trimmed server text is used. Otherwise the full message is used, or
                            // "Unknown Error" if there is none.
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
