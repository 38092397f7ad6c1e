/*
 * Decodes the JsonObject into KmmRecording with ApiClient.json() and resumes the continuation with
 * it; a decode exception escapes invoke rather than resuming.
 */
package app.cloud

import app.question.model.KmmRecording
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlin.coroutines.Continuation

internal class ResumeWithDecodedJson(
    private val continuation: Continuation<Any?>,
    private val jsonObject: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val json = ApiClient.json()
        continuation.resumeWith(Result.success(json.decodeFromJsonElement<KmmRecording>(jsonObject)))
    }
}
