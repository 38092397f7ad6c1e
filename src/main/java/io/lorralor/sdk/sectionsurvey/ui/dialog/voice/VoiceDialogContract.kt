/*
 * Declares what the voice-recording presenter drives: state it reads (time limit, question id,
 * file path, current status, context), recorder, player, progress and audio-file operations, and
 * switches that show, hide or enable the sheet's controls. The presenter reads
 * currentRecordingStatus before each step and changes it only through setCurrentStatus. Some
 * members, among them setRecordSec, setRecordProgressbar, currentRecordingStatus, audioFileExist
 * and enableSubmit, are called from the presenter's background threads.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.content.Context

interface VoiceDialogContract {
    interface View{
        /**
         * Milliseconds; the presenter counts one recording-loop step per millisecond against it
         * and divides it by 1000 to cap durations.
         */
        val maxRecordingTimeInMilis:Int
        val currentQuestionId:String?
        val audioFilePath:String?
        val currentRecordingStatus: VoiceDialogView.VoiceRecordingStatus
        val viewContext:Context
        // controller
        fun setCurrentStatus(status:VoiceDialogView.VoiceRecordingStatus)
        fun initAndStartAudioRecorder()
        fun stopAudioRecorder()
        fun initAndStartAudioPlayer(audioFilePath:String?)
        fun stopAudioPlayer()
        fun initRecordProgressbar(currentMils:Int)
        fun setRecordProgressbar(currentMils:Int)
        /**
         * The presenter compares the result with the limit in whole seconds.
         */
        fun getDuration(path:String?):Double
        fun removeAudioFile()
        fun audioFileExist():Boolean

        // UI control
        fun setEnabledRefreshRecordBtn(condition:Boolean)
        fun setEnableStopRecordBtn(condition:Boolean)
        fun showRefreshBtn()
        fun hideRefreshBtn()
        fun showStopBtn()
        fun hideStopBtn()
        fun showRecordProgressbar()
        fun hideRecordProgressbar()
        fun showRecordSec()
        fun hideRecordSec()
        fun setRecordSec(sec:String?)
        fun setRecordSecBackground(drawable:Int)
        fun refreshTranscribe()
        fun showRecordBtn()
        fun hideRecordBtn()
        fun showStartAudioBtn()
        fun hideStartAudioBtn()
        fun enableSubmit(condition: Boolean)
        fun hideSubmitBtn()
        fun disableAction()
        fun dismissDialog()
        fun showSubmitProgress()
        fun cancelRecording()
        /**
         * Called on the main thread once the recording object is created (objectId null when the
         * upload or the server failed); duration is in seconds.
         */
        fun onRecorded(objectId:String?,path:String?,transcription:String?, duration: Double?)
    }
}
