/*
 * Sends a JSON POST whose reply is decoded as ParseCloudCallObjectResponse and passed to
 * ErrorLogger.record; the waiting continuation is then resumed with null on the main thread, so
 * callers get only success or failure, not data. Failures go through ResumeWithErrorMessage, which
 * picks the error text and resumes exactly once.
 */
package app.cloud

import app.question.model.ParseCloudCallObjectResponse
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
import kotlin.coroutines.Continuation

class PostJsonRequest(
    private val path: String,
    private val body: Any?,
    private val continuation: Continuation<Any?>,
) {
    @OptIn(InternalAPI::class)
    internal suspend fun CoroutineScope.execute() {
        val client = AppRuntime.httpClient()
        try {
            val response = client.post {
                // The path is appended straight to AppConfig.userCode.
                url("${AppConfig.userCode}$path")
                val token = AppConfig.fetchToyToken()
                // Headers come from ApplyFetchHeaders built with the token fetched on the line
                // above.
                headers(ApplyFetchHeaders(token))
                contentType(ContentType.Application.Json)
                // Null bodies go out as NullBody; OutgoingContent is sent unchanged with a null
                // body type; anything else is serialized as Map<String, Any>.
                if (this@PostJsonRequest.body == null) {
                    setBody(NullBody)
                    bodyType = typeInfo<Map<String, Any>>()
                } else {
                    if (this@PostJsonRequest.body is OutgoingContent) {
                        setBody(this@PostJsonRequest.body)
                        bodyType = null
                    } else {
                        this.setBody(this@PostJsonRequest.body)
                        bodyType = typeInfo<Map<String, Any>>()
                    }
                }
            }
            // If decoding fails, the catch below reports the failure instead of the null success.
            val recording = response.call.body<ParseCloudCallObjectResponse>()
            recording.also { ErrorLogger.record(it) }
            AppRuntime.runOnMain(
                ResumeWithFetchValue(continuation, null)
            )
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            // The server's error text follows the "error" key in the exception message
            val splat = throwable.message?.split("\"error\":\"")?.toTypedArray()
            AppRuntime.runOnMain(
                ResumeWithErrorMessage(
                    errors = splat,
                    scope = this,
                    continuation = continuation,
                    error = throwable,
                )
            )
            return
        }
    }

    private class ResumeWithErrorMessage(
        private val errors: Array<String>?,
        private val scope: CoroutineScope,
        private val continuation: Continuation<Any?>,
        private val error: Throwable,
    ) : kotlin.jvm.functions.Function0<Unit> {
        override fun invoke() {
            var resumed = false
            // For a message containing "error":"Not found"}, the second piece is Not found"}
            // (length 11 > 5), which goes through StringUtils.sliceFrom with 3; one piece, or a
            // piece of 5 characters or fewer, falls through.
            val pair = errors?.takeIf { it.size > 1 && it[1].length > 5 }
            if (pair != null) {
                val msg = StringUtils.sliceFrom(pair[1], 3)
                continuation.resumeWith(Result.failure(Throwable(msg)))
                resumed = true
            }
            // Otherwise the raw exception message is used, or Unknown Error when it is null.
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
