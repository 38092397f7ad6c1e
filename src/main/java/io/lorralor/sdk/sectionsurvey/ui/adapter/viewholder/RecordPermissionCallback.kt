package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * The video item's answer once its recording is done (asked for through the screen's
 * onRequestPermissions): stored on the question as RecordingResultHandler does, then the item is
 * bound again.
 */
internal class RecordPermissionCallback(
    private val holder: VideoViewHolder,
    private val context: Context,
    private val question: KmmSurveyQuestion,
    private val listener: OnCellListener?,
    private val callback: (KmmSurveyQuestion) -> Unit,
) : (String?, String?, String?, Double?) -> Unit {

    override operator fun invoke(fileName: String?, filePath: String?, id: String?, length: Double?) {
        RecordingResultHandler(question) { answered ->
            holder.onBind(context, answered, listener, callback)
            callback(answered)
        }(fileName, filePath, id, length)
    }
}
