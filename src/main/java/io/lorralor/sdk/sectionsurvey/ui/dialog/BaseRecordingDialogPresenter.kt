package io.lorralor.sdk.sectionsurvey.ui.dialog

import android.content.Context
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * What the recording sheets' presenters share: the sheet's controls, and the finished take sent to
 * the survey server as the question's recording.
 */
abstract class BaseRecordingDialogPresenter {

    private var context: Context? = null

    abstract fun onClickRecord()
    abstract fun onStartRecord()
    abstract fun onStopRecord()
    abstract fun onRefresh()
    abstract fun onStartRecordedAudio()
    abstract fun onCancel()
    abstract fun onSubmit()

    /** The sheet's context, where an app-test device keeps the user code that goes with the recording. */
    fun setContext(context: Context?) {
        this.context = context
    }

    /**
     * Uploads the take at path to the presigned URLs and makes it the question's recording (type
     * "voice" or "video", duration in seconds); answers the recording's objectId, or null when the
     * upload or the server fails.
     */
    suspend fun createRecordingObject(questionId: String, type: String, path: String, duration: Double, transcription: String): String? =
        withContext(Dispatchers.IO) {
            try {
                // The app-test user code the device keeps; the toy SDK's session sends its own.
                val encUserCode = context?.takeIf { KmmIdentityManager.systemType != KmmSystemType.TOY_SDK }
                    ?.let { KmmIdentityManager.getAppTestUserCode(it) }?.let { KmmUserCodeManager.getEncryptedUserCode(it) }
                KmmSurveyDataManager.makeRecordingObject(questionId, type, path, duration, "aos", transcription, encUserCode, null)?.objectId
            } catch (e: Throwable) {
                null
            }
        }
}
