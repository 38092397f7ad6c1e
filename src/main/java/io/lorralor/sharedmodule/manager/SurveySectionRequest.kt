/*
 * Posts a JSON body to a path on the configured server and decodes the reply as
 * ParseCloudCallObjectResponse. It hands the outcome to the callback continuation through
 * Platform().runOnUiThread, reporting failures there rather than rethrowing them.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import kotlin.coroutines.Continuation
import kotlinx.coroutines.coroutineScope

suspend fun surveySectionRequest(path: String, body: Map<String, Any>?, callback: Continuation<Any?>) = coroutineScope {
    val httpClient: HttpClient = Platform().httpClient()
    try {
        val builder = HttpRequestBuilder()
        // The path is appended directly to serverUrlStr, with no separator added.
        builder.url(KmmIdentityManager.serverUrlStr + path)
        val code = KmmIdentityManager.getUserCode()
        builder.headers(SurveySectionHeaders(code))
        builder.contentType(ContentType.Application.Json)
        builder.setBody(body)
        builder.method = HttpMethod.Post
        val response: ParseCloudCallObjectResponse = HttpStatement(builder, httpClient).execute().body()
        Platform().runOnUiThread(ResumeWithValue(callback, response))
    } catch(e: Throwable) {
        e.printStackTrace()
        // Any failure, including a decoding failure, has its message split on the "error":"
        // marker, so that ReportSurveyError can pull out the server text.
        Platform().runOnUiThread(ReportSurveyError(e.message?.split("\"error\":\"")?.toTypedArray(), this, callback, e))
    }
}
