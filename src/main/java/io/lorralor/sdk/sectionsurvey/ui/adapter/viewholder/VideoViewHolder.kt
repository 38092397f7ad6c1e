/*
 * Binds one video question in the survey list, showing either a record prompt or a thumbnail of
 * the video already recorded. onBind fills the row's fields and click handlers. Recording starts
 * only after camera and audio permissions are requested through the listener, and the reset button
 * deletes the file and the stored answer.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.Manifest
import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemVideoViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

class VideoViewHolder(
    private val binding: ItemVideoViewHolderBinding,
): BaseScrollSurveyViewHolder(binding.root) {

    private var videoDir: File? = null
    private var videoFile: File? = null
    private var maxRecordingTimeMils: Int = 0
    private lateinit var locale: String

    fun onBind(
        context: Context,
        question: KmmSurveyQuestion,
        otherListener: OnCellListener?,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        // Recording limit from the question's rule, 30 seconds when there is none
        val recordingRule = question.question?.recordingRule
        // With a rule, a recordLimit of 95 gives 1 minute and 35 seconds, so 95000 ms. A rule
        // without recordLimit falls back to 20, giving 20000 ms, and toInt drops any fraction of
        // the limit.
        maxRecordingTimeMils = recordingRule?.let { rule ->
            val minutes = (rule.recordLimit?.toInt() ?: 20) / 60
            val seconds = (rule.recordLimit?.toInt() ?: 20) % 60
            (minutes * 60 + seconds) * 1000
        } ?: 30000
        locale = "en"

        var isAlreadyAnswered = false
        // A stored recording URL marks the question as answered, so the recorded panel shows a
        // thumbnail built from that file.
        question.localRecording?.url?.let { url ->
            isAlreadyAnswered = true
            binding.llBeforeRecord.visibility = View.GONE
            binding.llRecorded.visibility = View.VISIBLE
            videoFile = File(url)
            val thumb = ThumbnailUtils.createVideoThumbnail(
                videoFile!!.absolutePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)
            binding.ivThumbnail.setImageBitmap(thumb)
        }
        if (!isAlreadyAnswered) {
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE
        }

        binding.ivRecordBtnVideo.setOnClickListener {
            // The context must be MTKSectionSurveyActivity or this cast throws, and a tap while a
            // VideoDialogView is already shown is ignored.
            val tag = (context as MTKSectionSurveyActivity).supportFragmentManager.findFragmentByTag(VideoDialogView.TAG)
            if (tag != null) return@setOnClickListener

            Util.addHaptic(it)
            // The permission result goes to RecordPermissionCallback, which receives this holder
            // along with the question, the listener and the callback.
            otherListener?.onRequestPermissions(9984, getRecordVideoPermissions(), RecordPermissionCallback(this, context, question, otherListener, callback))
        }
        binding.ivThumbnail.setOnClickListener {
            Util.addHaptic(it)
            // The video plays only while the file still exists on disk, and the play icon below
            // works the same way.
            if (videoFile?.exists() == true) {
                otherListener?.playVideo(videoFile!!)
            }
        }
        binding.ivStartVideo.setOnClickListener {
            Util.addHaptic(it)
            if (videoFile?.exists() == true) {
                otherListener?.playVideo(videoFile!!)
            }
        }
        binding.ivRefreshBtn.setOnClickListener {
            Util.addHaptic(it)
            binding.llBeforeRecord.visibility = View.VISIBLE
            binding.llRecorded.visibility = View.GONE
            // videoFile still points at the deleted file, so later taps on the thumbnail or play
            // icon find it missing and do nothing.
            videoFile?.delete()
            question.localRecording = null
            question.answers = null
            // The answer is cleared both locally and in KmmSurveyDataManager before the callback
            // runs, so the caller receives the question already emptied.
            KmmSurveyDataManager.removeAnswer(question)
            callback(question)
        }
    }

    private fun getRecordVideoPermissions() = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    companion object {
        fun from(parent: ViewGroup): VideoViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ItemVideoViewHolderBinding.inflate(layoutInflater, parent, false)
            return VideoViewHolder(binding)
        }
    }

}
