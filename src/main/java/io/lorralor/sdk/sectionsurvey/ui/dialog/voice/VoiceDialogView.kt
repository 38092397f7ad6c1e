/*
 * Records a spoken answer to one question into a single file, lets the user play it back or record
 * it again, and reports the result through a callback, all inside a bottom-sheet dialog. Every
 * button press goes to a VoiceDialogPresenter. The presenter decides the flow and calls back
 * through VoiceDialogContract.View methods to switch buttons, the status label, the progress bar,
 * the recorder and the player. The presenter is only built in onCreate, so none of its calls can
 * arrive before the dialog is created. onRecorded and cancelRecording both send their values to
 * the same callback, and cancelRecording sends four nulls.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.content.res.AppCompatResources
import io.lorralor.android.service.speech.VoicePlayer
import io.lorralor.android.service.speech.VoiceRecorder
import io.lorralor.sdk.common.R.color
import io.lorralor.sdk.common.R.string
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.databinding.DialogVoiceBottomSheetBinding
import java.io.File

/**
 * audioFile is the one file the recorder writes to, the player reads and removeAudioFile deletes.
 * When it is null, recording never starts and audioFilePath is null. maxRecordingTimeMils becomes
 * the progress bar's maximum.
 */
class VoiceDialogView(context: Context, private val questionId: String, private val locale: String, private val audioFile: File?, maxRecordingTimeMils: Int, callback: (audioFileObjectId: String?, audioFilePath: String?, transcript: String?, duration: Double?)->Unit) : Dialog(context), VoiceDialogContract.View, View.OnClickListener {

    init {
        // Window features must be requested before any content is added, so this runs in init,
        // ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * While no status has been set, currentRecordingStatus reports ready.
     */
    enum class VoiceRecordingStatus {
        ready, readyCount, recording, recorded, playing
    }
    private var callback: ((audioFileObjectId: String?, audioFilePath: String?, transcript: String?, duration: Double?)->Unit)? = callback
    private var currentStatus: VoiceRecordingStatus? = null
    /**
     * count is set back to 0 at the start of every recording.
     */
    private var count: Int = 0
    private var duration: Double = 0.0
    /**
     * Starts out null and becomes a new empty list when a recording starts or when
     * refreshTranscribe is called.
     */
    private var transcriptionAry: MutableList<String>? = null
    private var recordingTime: Int = maxRecordingTimeMils
    lateinit var presenter: VoiceDialogPresenter
    private var voiceRecorder: VoiceRecorder? = null
    private var voicePlayer: VoicePlayer? = null
    lateinit var binding: DialogVoiceBottomSheetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogVoiceBottomSheetBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvCancel.setOnClickListener(this)
        binding.tvSubmit.setOnClickListener(this)
        binding.ivRecordBtn.setOnClickListener(this)
        binding.ivStopRecord.setOnClickListener(this)
        binding.ivRefreshBtn.setOnClickListener(this)
        binding.ivStartAudio.setOnClickListener(this)
        // Submit stays off until the presenter calls enableSubmit(true).
        binding.tvSubmit.isEnabled = false
        // Back presses and outside taps do nothing, so the dialog closes only through
        // dismissDialog.
        setCancelable(false)
        // Makes the window full width with its height fitted to content, pinned to the bottom,
        // with a rounded top background and the question dialog animation.
        window?.also {
            it.setBackgroundDrawable(AppCompatResources.getDrawable(context, R.drawable.layout_round_top_white))
            val lp: WindowManager.LayoutParams = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.QuestionDialogAnimation
            it.attributes = lp
            it.setGravity(Gravity.BOTTOM)
        }
        // The presenter is created after binding is inflated because setCurrentStatus, called
        // next, writes to binding.
        presenter = VoiceDialogPresenter(this)
        setCurrentStatus(VoiceRecordingStatus.ready)
    }

    override fun onClick(v: View) {
        Util.addHaptic(v)
        when(v.id) {
            R.id.tv_cancel -> presenter.onCancel()
            R.id.tv_submit -> presenter.onSubmit()
            R.id.iv_record_btn -> presenter.onClickRecord()
            R.id.iv_stop_record -> presenter.onStopRecord()
            R.id.iv_refresh_btn -> presenter.onRefresh()
            R.id.iv_start_audio -> presenter.onStartRecordedAudio()
        }
    }
    /**
     * The field is set right away, so currentRecordingStatus returns the new value even before the
     * posted label update has run.
     */
    override fun setCurrentStatus(status: VoiceRecordingStatus) {
        this.currentStatus = status
        Util.runOnMainThread {
            // Each status starts from base2TextColor; only ready changes it to baseTextColor.
            binding.tvStatus.setTextColor(getColor(color.base2TextColor, context))
            when(status) {
                VoiceRecordingStatus.ready -> {
                    binding.tvStatus.text = context.getString(string.common_text_tap_to_audio_record)
                    binding.tvStatus.setTextColor(getColor(color.baseTextColor, context))
                }
                VoiceRecordingStatus.readyCount -> {
                    binding.tvStatus.text = context.getString(string.common_text_ready)
                }
                VoiceRecordingStatus.recording -> {
                    binding.tvStatus.text = context.getString(string.common_text_audio_recording)
                }
                VoiceRecordingStatus.recorded -> {
                    binding.tvStatus.text = context.getString(string.common_text_audio_recorded)
                }
                VoiceRecordingStatus.playing -> {
                    binding.tvStatus.text = context.getString(string.common_text_playing)
                }
            }
        }
    }
    override fun onRecorded(objectId: String?, path: String?, transcription: String?, duration: Double?) {
        callback?.invoke(objectId, path, transcription, duration)
    }
    override val currentRecordingStatus: VoiceRecordingStatus
        get() = this.currentStatus ?: VoiceRecordingStatus.ready
    override val currentQuestionId: String
        get() = this.questionId
    override fun showRecordProgressbar() {
        Util.runOnMainThread {
            binding.pbRecord.visibility = View.VISIBLE
        }
    }
    override fun setEnabledRefreshRecordBtn(condition: Boolean) {
        Util.runOnMainThread {
            binding.ivRefreshBtn.isEnabled = condition
        }
    }
    override fun setEnableStopRecordBtn(condition: Boolean) {
        Util.runOnMainThread {
            binding.ivStopRecord.isEnabled = condition
        }
    }
    /**
     * Unlike the setters wrapped in Util.runOnMainThread, these show and hide methods change views
     * directly, so callers must already be on the main thread.
     */
    override fun showRefreshBtn() {
        binding.ivRefreshBtn.visibility = View.VISIBLE
    }
    override fun showStopBtn() {
        binding.ivStopRecord.visibility = View.VISIBLE
    }
    override fun hideRecordBtn() {
        binding.ivRecordBtn.visibility = View.GONE
    }
    override fun showRecordSec() {
        binding.tvRecordSec.visibility =  View.VISIBLE
    }
    override fun setRecordSecBackground(i: Int) {
        Util.runOnMainThread {
            binding.tvRecordSec.background = AppCompatResources.getDrawable(context, i)
        }
    }
    override fun setRecordSec(sec: String?) {
        Util.runOnMainThread {
            binding.tvRecordSec.text = sec
        }
    }
    /**
     * Clears the transcript list and counter before each new recording, then replaces any running
     * recorder.
     */
    override fun initAndStartAudioRecorder() {
        transcriptionAry = mutableListOf()
        count = 0
        startVoiceRecorder()
    }
    /**
     * Progress is in milliseconds against a maximum of recordingTime. For example, with a maximum
     * of 60000, a value of 30000 fills half the bar.
     */
    override fun setRecordProgressbar(currentMils: Int) {
        Util.runOnMainThread {
            binding.pbRecord.progress = currentMils
        }
    }

    override fun stopAudioRecorder() {
        stopVoiceRecorder()
    }

    override fun showStartAudioBtn() {
        Util.runOnMainThread {
            binding.ivStartAudio.visibility = View.VISIBLE
        }
    }

    override fun hideStopBtn() {
        Util.runOnMainThread {
            binding.ivStopRecord.visibility = View.GONE
        }

    }
    /**
     * Setting the field to null lets a later initAndStartAudioPlayer start a new player without
     * stopping this one again.
     */
    override fun stopAudioPlayer() {
        voicePlayer?.stop()
        voicePlayer = null
    }
    /**
     * Does nothing when audioFile is null or the file is not on disk.
     */
    override fun removeAudioFile() {
        audioFile?.also {
            if(it.exists()) it.delete()
        }
    }
    override fun hideRefreshBtn() {
        binding.ivRefreshBtn.visibility = View.GONE
    }
    override fun hideStartAudioBtn() {
        binding.ivStartAudio.visibility = View.GONE
    }
    override fun hideRecordProgressbar() {
        binding.pbRecord.visibility = View.INVISIBLE
    }
    override fun showRecordBtn() {
        binding.ivRecordBtn.visibility = View.VISIBLE
    }
    override fun hideRecordSec() {
        binding.tvRecordSec.visibility = View.GONE
    }
    override val audioFilePath: String?
        get() = audioFile?.absolutePath
    /**
     * Any existing player is stopped first. A null path creates no new player.
     */
    override fun initAndStartAudioPlayer(audioFilePath: String?) {
        voicePlayer?.also { it.stop() }
        audioFilePath?.also {
            // playback completion is reported to the presenter as a stop
            voicePlayer = VoicePlayer(it) { presenter.onStopRecord() }.also { it.start() }
        }
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun cancelRecording() {
        callback?.invoke(null, null, null, null)
    }

    override fun dismissDialog() {
        dismiss()
    }

    /**
     * Setting secondaryProgress to the full time fills the secondary track across the whole bar.
     * Like the show and hide methods, this runs on the calling thread.
     */
    override fun initRecordProgressbar(currentMils: Int) {
        binding.pbRecord.progress = currentMils
        binding.pbRecord.max = recordingTime
        binding.pbRecord.secondaryProgress = recordingTime
    }

    /**
     * Ignores path and returns the duration taken from the recorder when it last stopped. It is
     * 0.0 if no recording has stopped yet.
     */
    override fun getDuration(path: String?): Double {
        return duration
    }

    override val maxRecordingTimeInMilis: Int
        get() = recordingTime

    override fun showSubmitProgress() {
        binding.pbSubmit.visibility = View.VISIBLE
    }

    override fun hideSubmitBtn() {
        binding.tvSubmit.visibility = View.INVISIBLE
    }

    /**
     * Cancel, refresh and play are disabled; record, stop and submit keep their current state.
     */
    override fun disableAction() {
        binding.tvCancel.isEnabled = false
        binding.ivRefreshBtn.isEnabled = false
        binding.ivStartAudio.isEnabled = false
    }
    /**
     * Returns false when no audioFile was given.
     */
    override fun audioFileExist(): Boolean {
        return (audioFile?.exists() ?: false)
    }
    override fun enableSubmit(condition: Boolean) {
        Util.runOnMainThread {
            binding.tvSubmit.isEnabled = condition
        }
    }

    /**
     * Stops any earlier recorder before making a new one that writes to audioFilePath.
     */
    private fun startVoiceRecorder() {
        voiceRecorder?.also { it.stop() }
        audioFilePath?.also {
            voiceRecorder = VoiceRecorder(it, null).also { it.start() }
        }
    }

    /**
     * duration is read after stop() so it reflects the finished recording. The recorder is then
     * dropped, so a second call does nothing.
     */
    private fun stopVoiceRecorder() {
        voiceRecorder?.also {
            it.stop()
            duration = it.duration
        }
        voiceRecorder = null
    }
    override fun refreshTranscribe() {
        transcriptionAry = mutableListOf()
    }
    override val viewContext: Context
        get() = this.context
    /**
     * On API 23 and above, the theme-aware getColor overload is used; older versions use the
     * single-argument form.
     */
    private fun getColor(colorId: Int, context: Context): Int {
        val version = Build.VERSION.SDK_INT
        return if(version >= 23) context.resources.getColor(colorId, context.theme) else context.resources.getColor(colorId)
    }
}
