package io.lorralor.sdk.sectionsurvey.listener

import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

/**
 * What a survey item asks of its screen: the grid answer screen, the media picker, permissions
 * before a recording (the recording's result comes back through callback) and the video player.
 */
interface OnCellListener {
    fun startGridAnswers(question: KmmSurveyQuestion, position: Int)

    fun onChoosePictureUpload(question: KmmSurveyQuestion, type: String, callback: (List<Map<String, Any>>?) -> Unit)

    /** question: the item's question, which the voice recording sheet records for. */
    fun onRequestPermissions(requestCode: Int, permissions: Array<String>, callback: (String?, String?, String?, Double?) -> Unit, question: KmmSurveyQuestion? = null)

    fun playVideo(file: File)
}
