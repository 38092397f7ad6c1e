/*
 * Shows one video-answer question that is either in a record state or a recorded state with a
 * thumbnail and play, preview and clear buttons. bind picks the state from the item's saved
 * recording and rewires every click handler to the current item and callback. Recording asks the
 * listener for camera and audio permission, then has it save a file into an external cache folder.
 * When the save reports path, key, time and size, they are written to the item, stored in
 * SurveyDataManager and passed to the callback. Clearing deletes the file, resets the item and
 * store, and calls the callback too.
 */
package app.survey.holder

import android.Manifest
import android.content.Context
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ImageButtonPanelBinding
import app.camera.RecordingDialogFragment
import app.cloud.SurveyDataManager
import app.question.listener.QuestionListener
import app.question.model.LocalRecording
import app.question.model.SurveyQuestion
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import java.io.File

class VideoQuestionHolder(private val binding: ImageButtonPanelBinding
) : QuestionViewHolder(binding.root) {

    // ****************************
    // properties
    // ****************************

    private var cacheDir: File? = null
    /**
     * Shared by the record, play, preview and clear handlers, and set either by bind from a saved
     * recording or by a new recording.
     */
    private var videoFile: File? = null
    /**
     * Set on every bind and passed to saveFile when recording starts.
     */
    private var durationLimit = 0
    private var language: String? = null

    // ****************************
    // event handlers
    // ****************************

    private val onRecordClick = { context: Context, listener: QuestionListener?, item: SurveyQuestion, callback: (SurveyQuestion) -> Unit, view: View ->
        if((context as MTKSectionSurveyActivity).
            supportFragmentManager.findFragmentByTag(RecordingDialogFragment.Companion.TAG) == null) {
            // Reached only when no fragment with RecordingDialogFragment's tag is showing, so a
            // repeated tap cannot start a second recording flow; context must be an
            // MTKSectionSurveyActivity or the cast throws.
            ViewUtils.performHaptic(view)
            // The callback gets the grant result, and a denial ends the tap with nothing changed.
            listener?.requestPermissions(9984, getRequiredPermissions()) {
                if(it) {

                    // The !! throws if external cache storage is unavailable, and the folder is
                    // created on first use.
                    cacheDir = File(context.getExternalCacheDir()!!.absolutePath, "VideoCache")
                    if(!cacheDir!!.exists())
                        cacheDir!!.mkdirs()

                    // For id q7 and time 1712 the file is VideoCache/q7_1712.mp4, so each take
                    // gets its own name.
                    val timestamp = System.currentTimeMillis()
                    val id = item.id!!
                    videoFile = File("${cacheDir}/${id}_${timestamp}.mp4")
                    // Nothing on the item changes unless the save reports all four of path, key,
                    // time and size.
                    listener.saveFile(context, "video",
                        id, language, videoFile, durationLimit) {path,key,time,size->
                        if (path != null && size != null && time != null && key != null) {
                            item.localRecording = LocalRecording(size.toInt(), key)
                            // Answer values are stored in the order time, path, size, and the item
                            // is saved to SurveyDataManager before the caller is notified.
                            item.items = listOf(time, path, size)
                            SurveyDataManager.replaceItem(item)

                            callback.invoke(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays only when a file is known, exists on disk and a listener is set; otherwise the tap
     * just gives haptic feedback.
     */
    private val onPlayClick = { listener: QuestionListener?, view: View ->
        ViewUtils.performHaptic(view)
        if(videoFile != null && videoFile!!.exists() && listener != null)
            listener.playVideo(videoFile!!)
    }

    private val onPreviewClick = { listener: QuestionListener?, view: View ->
        ViewUtils.performHaptic(view)
        if(videoFile != null && videoFile!!.exists() && listener != null)
            listener.playVideo(videoFile!!)
    }

    /**
     * Returns the view to the record state, deletes any file, clears the recording and answer
     * values, resets the stored item, then notifies the caller.
     */
    private val onClearClick = { item: SurveyQuestion, callback: (SurveyQuestion) -> Unit, view: View ->
        ViewUtils.performHaptic(view)

        binding.linearLayout.visibility = View.VISIBLE
        binding.innerLayout.visibility = View.GONE

        if(videoFile != null) videoFile!!.delete()

        item.localRecording = null
        item.items = null

        SurveyDataManager.resetItem(item)

        callback.invoke(item)
    }

    // ****************************
    // helpers
    // ****************************

    private fun getRequiredPermissions() = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA
    )

    fun bind(context: Context, item: SurveyQuestion, listener: QuestionListener?, callback: (SurveyQuestion) -> Unit) {
        bindItem(item)
        bindMedia()
        bindHeader(context, item)

        var page = item.page
        // Assigned on each bind so a recycled holder records with these settings when the record
        // button is tapped.
        durationLimit = 30000 // 30초
        language = "en"

        // A saved recording path switches the view to the recorded state; otherwise the record
        // panel is shown.
        if(item.localRecording?.url != null) {
            binding.linearLayout.visibility = View.GONE
            binding.innerLayout.visibility = View.VISIBLE

            // The thumbnail is decoded from the saved file's path, and setImageBitmap receives
            // null when the platform cannot decode it.
            videoFile = File(item.localRecording!!.url!!)
            binding.imageView.setImageBitmap(
                ThumbnailUtils.createVideoThumbnail(videoFile!!.absolutePath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)
            )

        } else {
            binding.linearLayout.visibility = View.VISIBLE
            binding.innerLayout.visibility = View.GONE
        }

        // bind event handlers
        binding.imageButton.setOnClickListener { onRecordClick.invoke(context, listener, item, callback, it) }
        // Listeners are reassigned on each bind so taps act on the item and callback of the
        // current binding.
        binding.imageView.setOnClickListener { onPlayClick.invoke(listener, it) }
        binding.secondaryButton.setOnClickListener { onPreviewClick.invoke(listener, it) }
        binding.primaryButton.setOnClickListener { onClearClick.invoke(item, callback, it) }
    }

    // ****************************
    // factory methods
    // ****************************

    companion object VideoHolderFactory {

        fun create(parent: ViewGroup): VideoQuestionHolder {
            // The parent supplies the context and layout parameters, and false leaves attaching to
            // the list.
            val binding = ImageButtonPanelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return VideoQuestionHolder(binding)
        }
    }
}
