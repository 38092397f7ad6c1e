/*
 * Binds a survey question whose answer is a voice recording: it either restores a saved recording
 * or shows the empty state, then wires the record, stop, refresh and play buttons. The click
 * handlers share currentStatus, audioFile and audioPlayer, so each one reads the state left by the
 * others. currentStatus also sets the text in tvStatus through displayStatus. Recording is handed
 * to the listener's permission request, and its callback stores the answer in the question and in
 * KmmSurveyDataManager before telling the caller through callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemVoiceViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmLocalRecording
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

internal class VoiceViewHolder(val binding: ItemVoiceViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    /**
     * The handlers in onBind move between ready, recorded and playing, and displayStatus turns
     * each value into the status text.
     */
    private enum class VoiceRecordingStatus {
        ready, readyCount, recording, recorded, playing
    }

    private lateinit var audioDir: File
    /**
     * Set from the saved recording's url in onBind; the refresh handler deletes this file and the
     * play handler opens it.
     */
    private var audioFile: File? = null
    /**
     * Released at each bind and before each new playback, so this holder keeps at most one live
     * player.
     */
    private var audioPlayer: MediaPlayer? = null

    private var currentStatus: VoiceRecordingStatus? = null
    /**
     * Used as the progress bar's max, so a listen time of 15 gives 15000 and a bar scaled in
     * milliseconds.
     */
    private var maxRecordingTimeMils: Int = 0
    private lateinit var locale: String

    companion object {
        private val TAG = VoiceViewHolder::class.java.simpleName
        
        fun from(parent: ViewGroup): VoiceViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the parent ViewGroup adds the item view itself.
            val binding = ItemVoiceViewHolderBinding.inflate(inflater, parent, false)
            return VoiceViewHolder(binding)
        }
    }

    fun onBind(
            context: Context,
            question: KmmSurveyQuestion,
            otherListener: OnCellListener?,
            callback: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        // The holder is reused for other rows, so a player from an earlier bind is freed before
        // the new state is set up.
        audioPlayer?.release()
        audioPlayer = null

        // Without a question body, this bind sets no limits, state or click listeners.
        if(question.question == null) return

        // fall back to 30 seconds and "en" when the question has no recording rule
        val recordingRule = question.question?.recordingRule
        // For example, a listen time of 20 gives 20000 ms; a missing rule or listen time gives
        // 30000.
        maxRecordingTimeMils = recordingRule?.recordingRuleListenTime?.toInt()?.times(1000) ?: 30000
        locale = recordingRule?.recordingRuleLocale ?: "en"

        // update with previous data
        val localRecording = question.localRecording
        // The outer let returns the inner let's result, so a saved recording whose url is null
        // also falls through to the empty-state branch below.
        localRecording?.let { _ ->
            localRecording.url?.let { url ->
                audioFile = File(url)
                val duration = question.localRecording?.duration
                currentStatus = VoiceRecordingStatus.recorded
                showRefreshBtn()
                setEnabledRefreshRecordBtn(true)
                setEnableStopRecordBtn(true)
                showStartAudioBtn()
                hideStopBtn()
                showRecordSec()
                // The saved duration is in seconds; 12 becomes 12000 on a bar whose max is
                // maxRecordingTimeMils.
                duration?.let {
                    initRecordProgressbar(it * 1000)
                }
                setRecordSec(duration.toString() + "s")
                showRecordProgressbar()
                enableStartRecord(false)
            }
        } ?:run {
            currentStatus = VoiceRecordingStatus.ready
            hideRefreshBtn()
            hideStartAudioBtn()
            hideStopBtn()
            showRecordBtn()
            hideRecordSec()
            initRecordProgressbar(0)
            hideRecordProgressbar()
            enableStartRecord(true)
        }

        displayStatus(context, currentStatus)

        // The activity flag blocks repeat taps while a permission or recording flow is open. It is
        // set before the request and is not cleared in this class. The cast requires the context
        // to be MTKSectionSurveyActivity.
        binding.ivRecordBtnVoice.setOnClickListener { view ->

            if((context as MTKSectionSurveyActivity).initDialogInProgress)
                return@setOnClickListener

            (context as MTKSectionSurveyActivity).initDialogInProgress = true
            Util.addHaptic(view)

            // 9985 is the request code passed along. The callback gets a path, id, token and
            // duration, and if any of them is null it returns without storing anything.
            otherListener?.onRequestPermissions(
                9985, getAudioRecordingPermissions(), { path, uniqueId, token, duration ->
                    if (path == null || uniqueId == null || token == null || duration == null){
                        return@onRequestPermissions
                    }

                    // The answers keep the order token, path, duration. The data manager is
                    // updated before callback, so the caller sees the stored state.
                    question.localRecording =
                        KmmLocalRecording(duration.toInt(), uniqueId)
                    question.answers = listOf(token, path, duration)
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback.invoke(question)
                }
            )
        }

        // Playback is stopped only when it is playing, but the status always becomes recorded. The
        // player's completion listener also reaches this handler through performClick.
        binding.ivStopRecord.setOnClickListener { view ->
            Util.addHaptic(view)
            if (currentStatus == VoiceRecordingStatus.playing) {
                showStartAudioBtn()
                hideStopBtn()
                audioPlayer?.stop()
            }

            currentStatus = VoiceRecordingStatus.recorded
            displayStatus(context, currentStatus)
        }

        binding.ivRefreshBtn.setOnClickListener { view ->
            Util.addHaptic(view)
            if (currentStatus == VoiceRecordingStatus.playing) {
                audioPlayer?.stop()
            }
            // Relies on audioFile being set by the restored-recording branch, which is the only
            // place shown here that makes this button visible.
            audioFile!!.delete()
            currentStatus = VoiceRecordingStatus.ready
            displayStatus(context, currentStatus)
            setEnabledRefreshRecordBtn(false)
            setEnableStopRecordBtn(false)
            hideRefreshBtn()
            hideStopBtn()
            hideStartAudioBtn()
            hideRecordProgressbar()
            showRecordBtn()
            hideRecordSec()

            // The progress is reset from a short-lived background thread after 10 ms.
            // setRecordProgressbar posts the change through Util.runOnMainThread.
            Thread(Runnable {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                setRecordProgressbar(0)
            }).start()

            // The answer is cleared in the question and in the data manager before callback, so
            // the caller sees the question as unanswered.
            question.answers = null
            question.localRecording = null
            KmmSurveyDataManager.removeAnswer(question)
            callback.invoke(question)
        }

        binding.ivStartAudio.setOnClickListener { view ->
            Util.addHaptic(view)
            currentStatus = VoiceRecordingStatus.playing
            displayStatus(context, currentStatus)

            audioPlayer?.release()
            // MediaPlayer.create returns null when the file can't be opened, so the calls below
            // use ?. and then do nothing.
            val player = MediaPlayer.create(context, Uri.parse(audioFile?.absolutePath))
            audioPlayer = player
            player?.isLooping = false
            audioPlayer?.setOnCompletionListener {
                // Going through the stop button resets the buttons and status the same way a
                // manual stop does.
                binding.ivStopRecord.performClick()
            }
            audioPlayer?.start()

            showStopBtn()
            hideStartAudioBtn()
        }
    }

    private fun getAudioRecordingPermissions(): Array<String> {
        return arrayOf(Manifest.permission.RECORD_AUDIO)
    }

    private fun setEnabledRefreshRecordBtn(condition: Boolean) {
        // Like the other helpers below, each view change is wrapped in Util.runOnMainThread.
        Util.runOnMainThread {
            binding.ivRefreshBtn.isEnabled = condition
        }
    }

    private fun setEnableStopRecordBtn(condition: Boolean) {
        Util.runOnMainThread {
            binding.ivStopRecord.isEnabled = condition
        }
    }

    private fun showRecordSec() {
        Util.runOnMainThread {
            binding.tvRecordSec.visibility = View.VISIBLE
        }
    }

    private fun hideRecordSec() {
        Util.runOnMainThread {
            binding.tvRecordSec.visibility = View.GONE
        }
    }

    private fun showRecordBtn() {
        Util.runOnMainThread {
            binding.ivRecordBtnVoice.visibility = View.VISIBLE
        }
    }

    private fun showStartAudioBtn() {
        Util.runOnMainThread {
            binding.ivStartAudio.visibility = View.VISIBLE
        }
    }

    private fun hideStartAudioBtn() {
        Util.runOnMainThread {
            binding.ivStartAudio.visibility = View.GONE
        }
    }

    private fun showStopBtn() {
        Util.runOnMainThread { binding.ivStopRecord.visibility = View.VISIBLE }
    }

    private fun hideStopBtn() {
        Util.runOnMainThread { binding.ivStopRecord.visibility = View.GONE }
    }

    private fun showRefreshBtn() {
        Util.runOnMainThread { binding.ivRefreshBtn.visibility = View.VISIBLE }
    }

    private fun hideRefreshBtn() {
        Util.runOnMainThread { binding.ivRefreshBtn.visibility = View.GONE }
    }

    private fun showRecordProgressbar() {
        Util.runOnMainThread { binding.pbRecord.visibility = View.VISIBLE }
    }

    private fun hideRecordProgressbar() {
        // INVISIBLE keeps the bar's layout space, unlike the GONE used for the buttons and the
        // seconds text.
        Util.runOnMainThread { binding.pbRecord.visibility = View.INVISIBLE }
    }

    /**
     * Sets the bar directly, not through runOnMainThread, and is called only from onBind. The
     * secondary progress fills the whole track as a background.
     */
    private fun initRecordProgressbar(progress: Int) {
        binding.pbRecord.max = maxRecordingTimeMils
        binding.pbRecord.secondaryProgress = maxRecordingTimeMils
        binding.pbRecord.progress = progress
    }

    private fun setRecordProgressbar(mils: Int) {
        Util.runOnMainThread { binding.pbRecord.progress = mils }
    }

    private fun setRecordSec(sec: String) {
        Util.runOnMainThread { binding.tvRecordSec.text = sec }
    }

    /**
     * Also sets the view directly without posting to the main thread.
     */
    private fun enableStartRecord(condition: Boolean) {
        binding.ivRecordBtnVoice.isEnabled = condition
    }

    /**
     * A null status shows empty text; every enum value maps to its own string resource.
     */
    private fun displayStatus(context: Context, status: VoiceRecordingStatus?) {
        val text: String = when (status) {
            VoiceRecordingStatus.ready -> context.getString(R.string.common_text_tap_to_audio_record)
            VoiceRecordingStatus.readyCount -> context.getString(R.string.common_text_ready)
            VoiceRecordingStatus.recording -> context.getString(R.string.common_text_audio_recording)
            VoiceRecordingStatus.recorded -> context.getString(R.string.common_text_audio_recorded)
            VoiceRecordingStatus.playing -> context.getString(R.string.common_text_playing)
            null -> ""
        }

        binding.tvStatus.text = text
    }
}
