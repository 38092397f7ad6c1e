package app.cloud

import app.question.model.JanusRoomInfo
import app.runtime.AppRuntime
import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import logging.ErrorLogger
import platform.OsType
import platform.PcSdkType

/**
 * Holds the app's suspend HTTP calls; each request runs on CloudService.scope, and the waiting
 * caller is resumed through HttpClientProvider.runOnMain with either the decoded body or a
 * Throwable built from the error message.
 */
object ApiService {

    /**
     * Runs block up to times attempts and returns the first result that succeeds. Each failure
     * overwrites lastError, so only the last error is rethrown. With times of zero or less nothing
     * runs and the IllegalStateException is thrown. For example, retry(2) whose first call throws
     * and second returns "ok" yields "ok".
     */
    private suspend fun <T> retry(times: Int,
                                  block: suspend () -> T): T {
        var lastError: Throwable? = null
        repeat(times) {
            try {
                // repeat is inline, so this return leaves retry itself, not just the current
                // attempt.
                return block()
            } catch (error: Throwable) {
                lastError = error
            }
        }
        throw lastError ?: IllegalStateException("All tries failed without an exception")
    }
    //region Janus

    suspend fun getJanusRoomInfo(sid: String,
                                 callback: (JanusRoomInfo?, Throwable?) -> Unit){
        // Any failure, including the Throwable the inner catch resumes with, lands here and is
        // reported as callback(null, e); on success the callback gets the result with a null
        // error.
        try {
            val parameter = SurveyApi.filterNullValuesOrNull(
                mapOf("commandID" to sid, "locale" to AppConfig.toyLocale)
            )

            // suspendCoroutine suspends until the launched request resumes the continuation; every
            // path inside resumes it exactly once, either with the decoded room info or with an
            // exception.
            val result = suspendCoroutine<JanusRoomInfo?> { continuation ->
                CloudService.scope.launch {
                    val client = AppRuntime.HttpClientProvider.client
                    try {
                        val response = client.post {
                            url(AppConfig.userCode + "/getJanusRoomInfo")
                            val token = AppConfig.fetchToyToken()
                            headers {
                                // The user-code header is sent only when fetchToyToken returned a
                                // token; project-name likewise needs a non-null clientId.
                                token?.let { append("user-code", it) }
                                AppConfig.clientId?.let {
                                    append("project-name", it)
                                }
                                append("app-system", AppRuntime.HttpClientProvider.appSystem)
                                append("app-version", AppRuntime.HttpClientProvider.appVersion)
                                AppConfig.appendNexonHeaders(this)
                            }
                            contentType(ContentType.Application.Json)
                            setBody(parameter)
                        }.body<JanusRoomInfo>()

                        ErrorLogger.log(response)

                        AppRuntime.HttpClientProvider.runOnMain {
                            continuation.resume(response)
                        }
                    } catch (error: Throwable) {
                        error.printStackTrace()
                        // The resumed exception is rethrown from suspendCoroutine and caught by
                        // the outer catch. As a worked case, a message x{"error":"abcdefgh"}
                        // splits into a tail abcdefgh"} of 10 characters, which is over 5, so
                        // drop(3) gives defgh"}. A message with no marker is passed whole, and a
                        // null message becomes "Unknown Error".
                        AppRuntime.HttpClientProvider.runOnMain {
                            // 응답 본문의 "error" 값이 있으면 그걸, 없으면 예외 메시지를 그대로 넘긴다
                            continuation.resumeWithException(
                                error.message?.let { json ->
                                    if (json.split("\"error\":\"").size > 1 && json.split("\"error\":\"")[1].length > 5) {
                                        Throwable(json.split("\"error\":\"")[1].drop(3))
                                    } else {
                                        Throwable(json)
                                    }
                                } ?: Throwable("Unknown Error")
                            )
                        }
                    }
                }
            }
            ErrorLogger.log(result)
            ErrorHandler.handle(null)
            callback(result, null)
        } catch (e: Throwable) {
            println(e)
            callback(null, e)
        }
    }

    //endregion

    //region Ping

    fun ping(sid: String): Job {
        // The Job is returned at once without waiting. After both attempts fail the error is only
        // printed, so the Job still completes normally.
        val job = CloudService.scope.launch {
            try {
                retry(2) {
                    sendHttpRequest(
                        "ping",
                        mapOf("sid" to sid)
                    )
                }
            } catch (e: Throwable) {
                println("send ping failed")
            }
        }
        return job
    }

    //endregion

    //region API
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse")
    class AppTestResponse(
        val result: JsonObject? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int? = null,
    )

    /**
     * Posts to AppConfig.userCode plus "/" plus path and returns the raw response body as a
     * String. An explicit userCode replaces the fetched token as the user-code header.
     */
    suspend fun sendHttpRequest(path: String,
                                params: Map<String, Any?>? = null,
                                userCode: String? = null,
    ): String {
        println("sendHttpRequest : $path")
        val client = AppRuntime.HttpClientProvider.client
        val result = suspendCoroutine<String> { continuation ->
            CloudService.scope.launch {
                try {
                    val urlString = Url(AppConfig.userCode + "/$path")
                    println("urlString : $urlString")
                    // Only the log omits String parameters of 100 or more characters; the request
                    // still sends every parameter.
                    println("sendHttpRequest params: ${params?.filter { !(it.value is String && (it.value as String).length >= 100) }}")
                    val token = userCode ?: AppConfig.fetchToyToken()
                    // Parameters are converted by CloudService.toJsonObject, and the result is
                    // checked below before any body is set.
                    val paramsJsonObj: JsonObject? = CloudService.toJsonObject(params)
                    val response = client.request(urlString) {
                        method = HttpMethod.Post
                        headers {
                            token?.let { append("user-code", it) }
                            // The Content-Type header is appended on every call, even when no body
                            // is sent.
                            append(
                                HttpHeaders.ContentType,
                                "application/json"
                            )
                            AppConfig.clientId?.let {
                                append("project-name", it)
                            }
                            // The os header is added only when channel is not OsType.UNDEFINED;
                            // the nexon-pc-sdk-type header follows the same rule for state.
                            if (AppConfig.channel != OsType.UNDEFINED){
                                append("os", AppConfig.channel.name)
                            }
                            if (AppConfig.state != PcSdkType.UNDEFINED){
                                append("nexon-pc-sdk-type", AppConfig.state.name)
                            }
                            AppConfig.appendNexonHeaders(this)
                        }
                        // A null params map or one that converts to an empty object sends a POST
                        // with no body.
                        if (paramsJsonObj != null && paramsJsonObj.isNotEmpty()) {
                            contentType(ContentType.Application.Json)
                            setBody(paramsJsonObj)
                        }
                    }.body<String>()
                    println("route call result : $response")
                    AppRuntime.HttpClientProvider.runOnMain {
                        continuation.resume(response)
                    }
                } catch (error: Throwable) {
                    print(error)
                    error.printStackTrace()
                    // This uses the same error-message parsing as getJanusRoomInfo, so the caller
                    // receives a plain Throwable, not the original exception type.
                    AppRuntime.HttpClientProvider.runOnMain {
                        // 응답 본문의 "error" 값이 있으면 그걸, 없으면 예외 메시지를 그대로 넘긴다
                        continuation.resumeWithException(
                            error.message?.let { json ->
                                if (json.split("\"error\":\"").size > 1 && json.split("\"error\":\"")[1].length > 5) Throwable(json.split("\"error\":\"")[1].drop(3)) else Throwable(
                                    json
                                )
                            } ?: Throwable("Unknown Error")
                        )
                    }
                }
            }
        }
        /**
         * A failed request never reaches this return, because the exception resumed above is
         * thrown from suspendCoroutine to the caller, for example to retry inside ping.
         */
        return result
    }
}
