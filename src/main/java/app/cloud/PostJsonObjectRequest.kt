/*
 * Sends a JSON POST and resumes a waiting continuation on the main thread. execute builds the
 * request, decodes the reply as a JsonObject and posts ResumeWithValue via AppRuntime.runOnMain;
 * any throwable posts ResumeWithError instead. Each callback resumes the continuation exactly
 * once, and only from runOnMain.
 */
package app.cloud

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.typeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.Continuation

class PostJsonObjectRequest(
    private val path: String,
    private val body: Any?,
    private val continuation: Continuation<Any?>,
) {
    @OptIn(InternalAPI::class)
    internal suspend fun CoroutineScope.execute() {
        val client = AppRuntime.httpClient()
        try {
            val response = client.post {
                // AppConfig.userCode is the URL prefix; path is appended with no separator
                // inserted.
                url("${AppConfig.userCode}$path")
                // Fetched once per call; becomes the user-code header when non-null.
                val token = AppConfig.fetchToyToken()
                headers(HeadersConfigurer(token))
                contentType(ContentType.Application.Json)
                // A null body sends NullBody, so the request has no payload.
                if (this@PostJsonObjectRequest.body == null) {
                    setBody(NullBody)
                    bodyType = typeInfo<Map<String, Any>>()
                } else {
                    // Already-encoded content is sent as is, with no body type for serialization.
                    if (this@PostJsonObjectRequest.body is OutgoingContent) {
                        setBody(this@PostJsonObjectRequest.body)
                        bodyType = null
                    } else {
                        // Other bodies are typed as Map<String, Any> for the JSON serializer.
                        this.setBody(this@PostJsonObjectRequest.body)
                        bodyType = typeInfo<Map<String, Any>>()
                    }
                }
            }
            // A decode failure lands in the catch below like a network error.
            val recording = response.call.body<JsonObject>()
            recording.also { AppRuntime.runOnMain(ResumeWithValue(continuation, it)) }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // The server's error text follows the "error" key in the exception message
            val splat = throwable.message?.split("\"error\":\"")?.toTypedArray()
            AppRuntime.runOnMain(
                ResumeWithError(
                    errors = splat,
                    scope = this,
                    continuation = continuation,
                    error = throwable,
                )
            )
            return
        }
    }

    /**
     * Appends the same headers as ApiHeadersConfigurer.
     */
    private class HeadersConfigurer(
        private val userCode: String?,
    ) : kotlin.jvm.functions.Function1<io.ktor.http.HeadersBuilder, Unit> {
        override fun invoke(headers: io.ktor.http.HeadersBuilder) {
            userCode?.let { headers.append("user-code", it) }
            AppConfig.clientId?.let { headers.append("project-name", it) }
            headers.append("app-system", AppRuntime.appSystem)
            headers.append("app-version", AppRuntime.appVersion)
            AppConfig.appendExtraHeaders(headers)
        }
    }

    private class ResumeWithValue(
        private val continuation: Continuation<Any?>,
        private val value: Any,
    ) : kotlin.jvm.functions.Function0<Unit> {
        override fun invoke() {
            continuation.resumeWith(Result.success(value))
        }
    }

    /**
     * Prefers the server's error text, then the exception message, then Unknown Error, so exactly
     * one failure is delivered.
     */
    private class ResumeWithError(
        private val errors: Array<String>?,
        private val scope: CoroutineScope,
        private val continuation: Continuation<Any?>,
        private val error: Throwable,
    ) : kotlin.jvm.functions.Function0<Unit> {
        override fun invoke() {
            var resumed = false
            // Example: a message ending {"error":"Bad token"} splits into two pieces; the second,
            // Bad token"}, has length 11, above 5, so it is used. Without the key there is one
            // piece and this branch is skipped.
            val pair = errors?.takeIf { it.size > 1 && it[1].length > 5 }
            if (pair != null) {
                // That piece is passed through StringUtils.sliceFrom with 3 to form the failure
                // message.
                val msg = StringUtils.sliceFrom(pair[1], 3)
                continuation.resumeWith(Result.failure(Throwable(msg)))
                resumed = true
            }
            if (!resumed) {
                val errorMsg = error.message
                if (errorMsg != null) {
                    continuation.resumeWith(Result.failure(Throwable(errorMsg)))
                    resumed = true
                }
                if (!resumed) {
                    continuation.resumeWith(Result.failure(Throwable("Unknown Error")))
                }
            }
        }
    }
}
