/*
 * Fetches a survey question object from a cloud function, decodes it, resets the shared
 * SessionHolder survey state, and reports the outcome through a callback. Errors are delivered as
 * callback arguments instead of being thrown. Also holds helpers for dropping null map values and
 * for logging errors.
 */
package app.cloud

import app.model.ResponseType
import app.question.model.SurveyQuestion
import app.question.model.SurveyQuestionObject
import app.upload.AppLogger
import app.upload.ErrorLogger
import app.upload.MiscUtils
import kotlinx.serialization.json.decodeFromJsonElement

object SurveyApi {

    /**
     * Keys whose value is null are removed; the receiver map is left as it was.
     */
    fun Map<String, Any?>.filterNullValues(): Map<String, Any?> =
        filterValues { it != null }

    fun filterNullValuesOrNull(map: Map<String, Any?>?): Map<String, Any?>? =
        map?.filterNullValues()

    suspend fun fetchSurveyChatSession(
        params: Map<String, Any>?,
        onComplete: (Any?, Throwable?) -> Unit
    ) {
        try {
            val result = CloudService.callCloudFunction("getSurveyQuestionObject", params, ResponseType.JSON_OBJECT)
            // A null or non-object result ends the call early with an error callback; the return
            // works because onComplete returns Unit.
            val jsonObj = result as? kotlinx.serialization.json.JsonObject ?: return onComplete(null, Throwable("getInterviewChatSession - no result"))
            val questionObject = CloudService.json.decodeFromJsonElement<SurveyQuestionObject>(jsonObj)
            ErrorLogger.log(questionObject)

            // Replaces the session item list with one empty question numbered 1, then calls
            // applySection with null, both before the decoded object is handed back.
            val first = SurveyQuestion(null, null)
            first.index = 1
            SessionHolder.surveyItems = listOf(first)
            SessionHolder.applySection(null)
            onComplete(questionObject, null)
        } catch (error: Throwable) {
            onComplete(null, error)
        }
    }
    /**
     * Null is ignored. Otherwise a framed description goes to AppLogger and the stack trace is
     * printed.
     */
    fun logError(error: Throwable?) {
        if (error != null) {
            AppLogger.log(
                buildString {
                    append("=============================================================\n")
                    append("!!Error :\n")
                    append("${with(MiscUtils) { error.describeError() }}\n")
                    append("===========================================================")
                }
            )
            error.printStackTrace()
        }
    }
}
