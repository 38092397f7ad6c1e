/*
 * Turns a finished recording into an answer: when all four values arrive, it stores them on the
 * question, saves the question through KmmSurveyDataManager and hands it to the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmLocalRecording
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

internal class RecordingResultHandler(
    private val data: KmmSurveyQuestion,
    private val callback: (KmmSurveyQuestion) -> Unit,
): (String?, String?, String?, Double?) -> Unit {

    override operator fun invoke(fileName: String?, filePath: String?, id: String?, length: Double?) {

        // If any argument is null, nothing is stored and the callback is not called.
        if (fileName != null && length != null && id != null && filePath != null) {
            // A length of 12.7 is stored here as 12, while the answers list keeps the full Double.
            data.localRecording = KmmLocalRecording((length).toInt(), filePath)
            data.answers = listOf(id, fileName, length)
            KmmSurveyDataManager.updateSurveyQuestionWith(data)
            callback(data)
        }
    }

}
