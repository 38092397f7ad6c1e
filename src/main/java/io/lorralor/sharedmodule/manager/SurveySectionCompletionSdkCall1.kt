/*
 * Sends a POST with a JSON body to the identity manager's server URL plus the given path, adding
 * user-code, project-name and SDK headers, and decodes the reply as a
 * ParseCloudCallObjectResponse. The outcome reaches the caller only through the Continuation, on
 * the UI thread: resumed with the decoded value, or resumed with an exception whose message comes
 * from the failure.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.call.body
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject

internal suspend fun CoroutineScope.surveySectionCompletionSdkCall1(
    path: String,
    body: JsonObject?,
    callback: Continuation<ParseCloudCallObjectResponse>
) {
    val client = Platform().httpClient()
    try {
        val userCode = KmmIdentityManager.getUserCode()
        val response = client.post(KmmIdentityManager.serverUrlStr + path) {
            headers {
                // A null user code or campaign id simply leaves that header out instead of failing
                // the request.
                if (userCode != null) append("user-code", userCode)
                KmmIdentityManager.campaignId?.let { append("project-name", it) }
                KmmIdentityManager.setToySdkHeaders(this)
            }
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        // A decoding failure here is handled by the same catch as a network or server error.
        val result = response.body<ParseCloudCallObjectResponse>()
        // Resuming is posted to the UI thread, so whatever awaits the Continuation runs there.
        Platform().runOnUiThread {
            callback.resume(result)
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        // Server errors carry their text after "error":" in the message; otherwise the raw message is used.
        var errors = t.message?.split("\"error\":\"")?.toTypedArray()
        Platform().runOnUiThread {
            // A message without the marker splits into one element, so index 1 is null and the
            // whole message is used; a tail of five characters or fewer also falls back.
            if (errors == null || errors.getOrNull(1) == null || (errors.getOrNull(1)?.length
                    ?: 0) <= 5
            ) {
                if (t.message != null)
                    // A new Throwable carrying only the message is passed on, so the original
                    // exception type is not.
                    callback.resumeWithException(Throwable(t.message))
                else
                    callback.resumeWithException(Throwable("Unknown Error"))
            } else {
                // The last three characters after the marker are dropped; for example a
                // 12-character tail gives a 9-character message.
                errors?.getOrNull(1)?.dropLast(3)?.let { Throwable(it) }
                    ?.let { callback.resumeWithException(it) }
            }
        }
    }
}
