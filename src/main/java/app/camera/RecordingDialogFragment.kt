/*
 * Shows a bottom-anchored dialog with a camera preview for recording a video answer, and
 * implements RecordingView so that a RecordingPresenter can drive it. onViewCreated connects the
 * controls to onClick, creates the presenter and resets it. onClick turns taps into presenter
 * actions, and the presenter calls back into the view methods to change captions, buttons,
 * progress and the CameraRecordController. Methods wrapped in ViewUtils.runOnMain hand their work
 * to that helper, while the others change views directly and must run on the main thread. The
 * outcome leaves through the constructor callback, and recording state is kept in the companion
 * object.
 */
package app.camera

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.DialogFragment
import app.binding.DialogBinding
import common.Colors
import common.Strings
import io.lorralor.sdk.common.util.MTKVideoPlayerActivity
import io.lorralor.sdk.common.util.ViewUtils
import java.io.File
import recording.Drawables
import recording.Styles
import recording.ViewIds

/**
 * Holds the question id, an optional output file, the recording limit and a result callback; views
 * are reached only through the binding while the view exists. The defaults give the no-argument
 * constructor the framework restores fragments with; a restored sheet has lost its question and
 * callback, so it closes.
 */
class RecordingDialogFragment(private val questionId: String = "",
                              private val videoFile: File? = null,
                              private val maxDuration: Int = 0,
                              private val callback: (String?, String?, String?, Double?) -> Unit = { _, _, _, _ -> }) : DialogFragment(), RecordingView,
    View.OnClickListener {

    // The state lives here rather than on the instance, so getState() can be read with no fragment
    // reference, and every instance reads and writes the same value.
    companion object {
        val TAG: String = RecordingDialogFragment::class.java.simpleName

        // Shared by all instances; cleared when the view is destroyed.
        private var recordingState: RecordingState? = null

        fun getState() = recordingState
    }

    // Set in onViewCreated in the same main-thread call that registers the click listeners, so
    // onClick always finds it set.
    lateinit var presenter: RecordingPresenter
    private var binding: DialogBinding? = null
    // The !! throws NullPointerException whenever the view does not exist, that is before
    // onCreateView or after onDestroyView, including for deferred runOnMain work that runs after
    // teardown.
    private val getBinding: DialogBinding get() = binding!!
    // Replaced by each initRecorder call; it is released, destroyed and resumed by the lifecycle
    // methods.
    private var recorder: CameraRecordController? = null
    private var isFrontCamera = true

    override fun showPreviewView() {
        getBinding.rightButton.visibility = View.VISIBLE
    }

    override fun releaseCamera() {
        ViewUtils.runOnMain {
            recorder?.stopRecording()
        }
    }

    // A null path is ignored. Otherwise the controller gets the path and starts recording into it.
    override fun showPreview(filePath: String?) {
        if (filePath == null) return
        ViewUtils.runOnMain {
            recorder?.setFilePath(filePath)
            recorder?.startRecording()
        }
    }

    override fun setPreviewAlpha(alpha: Float) {
        ViewUtils.runOnMain {
            getBinding.firstRow.alpha = alpha
        }
    }

    override fun hideRecordButton() {
        getBinding.centerButton.visibility = View.GONE
    }

    override fun getMaxDuration() = maxDuration

    // MediaPlayer.create returns null for a file it cannot open, which yields 0.0. Otherwise
    // milliseconds become seconds, so 12500 ms gives 12.5, and the player is released so it does
    // not hold the file.
    override fun getVideoDuration(videoFilePath: String): Double {

        val mediaPlayer = MediaPlayer.create(context, Uri.parse(videoFilePath)) ?: return 0.0
        val duration = mediaPlayer.duration.toDouble() / 1000.0
        mediaPlayer.release()

        return duration
    }

    // The old controller is released first so that two controllers never hold the camera. If the
    // context is gone or no activity is found, no new controller is made and recorder keeps the
    // released one.
    override fun initRecorder() {
        ViewUtils.runOnMain {
            recorder?.release()

            context?.let { ViewUtils.findActivity(it) }?.let {
                recorder = CameraRecordController(it,
                        isFrontCamera,
                        getBinding.flCameraContainer)
                recorder?.prepare()
            }
        }
    }

    override fun isFrontCameraSelected(): Boolean {
        return isFrontCamera
    }

    override fun resetRecorder() {
        recorder?.release()
    }

    override fun hasVideoFile(): Boolean {
        return videoFile != null && videoFile.exists()
    }

    override fun showRecordButton() {
        ViewUtils.runOnMain {
            getBinding.centerButton.visibility = View.VISIBLE
            getBinding.centerButton.isEnabled = true
        }
    }

    // The shared state is written at once, but the caption lambda reads getState() when it runs,
    // so it shows whatever state is current then. Null maps to an empty caption.
    override fun setRecordingState(state: RecordingState?) {
        recordingState = state

        ViewUtils.runOnMain {
            getBinding.captionText.text = when (getState()) {
                RecordingState.ready -> context?.getString(Strings.readyCaption)
                RecordingState.readyCount -> context?.getString(Strings.readyCountCaption)
                RecordingState.recording -> context?.getString(Strings.recordingCaption)
                RecordingState.recorded -> context?.getString(Strings.recordedCaption)
                else -> ""
            }
        }

    }

    // Null when the fragment was built without a file.
    override fun getVideoPath() = videoFile?.absolutePath

    override fun setNextEnabled(enable: Boolean) {
        ViewUtils.runOnMain {
            getBinding.closeButton.isEnabled = enable
        }
    }

    override fun showCountdown() {
        getBinding.imageRight.visibility = View.VISIBLE
    }

    override fun setProgress(progress: Int) {
        ViewUtils.runOnMain {
            getBinding.progressSecond.progress = progress
        }
    }

    override fun closeDialog() {
        dismiss()
    }

    override fun setBackgroundRes(resId: Int) {
        ViewUtils.runOnMain {
            getBinding.bodyText.background = AppCompatResources.getDrawable(
              requireContext(), resId
            )
        }
    }

    // Changes views directly, so it needs the main thread and an existing view.
    override fun disableControls() {
        getBinding.actionButton.isEnabled = false
        getBinding.leftButton.isEnabled = false
        getBinding.centerButton.isEnabled = false
        getBinding.rightButton.visibility = View.GONE
    }

    override fun showHint() {
        getBinding.bodyText.visibility = View.VISIBLE
    }

    override fun hideHint() {
        getBinding.bodyText.visibility = View.GONE
    }

    // Four nulls is how the callback tells a cancel apart from a finished recording.
    override fun notifyCancelled() {
        callback(null, null, null, null)
    }

    // The arguments are passed on unchanged, so any nulls the presenter supplies reach the caller.
    override fun notifyFinished(
      questionId: String?,
      type: String?,
      videoFilePath: String?,
      videoFileDuration: Double?
    ) {
        callback(questionId, type, videoFilePath, videoFileDuration)
    }

    override fun setCancelEnabled(enable: Boolean) {
        ViewUtils.runOnMain {
            getBinding.rightButton.isEnabled = enable
        }
    }

    override fun showOptions() {
        getBinding.progressThird.visibility = View.VISIBLE
    }

    override fun setHintText(text: String?) {
        ViewUtils.runOnMain {
            getBinding.bodyText.text = text
        }
    }

    override fun getContextNonNull() = requireContext()

    override fun setRetakeEnabled(enable: Boolean) {
        ViewUtils.runOnMain {
            getBinding.leftButton.isEnabled = enable
        }
    }

    // The haptic fires for every tap, including ids with no branch.
    override fun onClick(v: View) {

        ViewUtils.performHaptic(v)

        when (v.id) {
            ViewIds.cancelButton -> {
                presenter.cancel()
            }

            ViewIds.transcribeButton -> {
                presenter.transcribe()
            }

            ViewIds.frontCameraButton -> {
                presenter.begin(true)
            }

            ViewIds.rearCameraButton -> {
                presenter.begin(false)
            }

            ViewIds.startButton -> {
                presenter.startCountdown()
            }

            ViewIds.stopButton -> {
                presenter.onRecorded()
            }

            ViewIds.finishButton -> {
                presenter.finish()
            }

            // videoFile!! throws if the fragment was built without a file. A missing file on disk
            // makes the tap do nothing.
            ViewIds.playButton -> {
                if (videoFile!!.exists()) {
                    val targetIntent = Intent(context, MTKVideoPlayerActivity::class.java)
                    targetIntent.putExtra("uriString", videoFile.path)
                    context?.startActivity(targetIntent)
                }
            }
        }
    }

    // A non-null bundle means the framework is recreating the fragment, so it is dismissed. A
    // dialog is still built because this method must return one.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) dismissAllowingStateLoss()
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.let { window ->
            val ctx = requireContext()
            // The no-title feature has to be requested before content is set, which DialogFragment
            // does after this method returns.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(AppCompatResources.getDrawable(
              ctx, Drawables.dialogBackground))
        }

        return dialog
    }

    // The view is inflated unattached; the framework attaches it to the dialog.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogBinding.inflate(layoutInflater, container, false)
        return getBinding.root
    }

    // Clearing the binding makes later view calls fail fast, and resetting the shared state means
    // the next instance starts with no state.
    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null

        recordingState = null
    }

    // Pausing destroys the controller, but the same object is kept and resumed on return.
    override fun onPause() {
        super.onPause()

        recorder?.destroy()
    }

    override fun onResume() {
        super.onResume()

        // Passes true unless a recording has already been made.
        recorder?.resume(recordingState != RecordingState.recorded)
    }

    override fun onStart() {
        super.onStart()

        // Shows the dialog again every time the fragment starts.
        dialog?.show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBinding.actionButton.setOnClickListener(this)
        getBinding.closeButton.setOnClickListener(this)
        getBinding.secondRow.setOnClickListener(this)
        getBinding.thirdRow.setOnClickListener(this)
        getBinding.imageRight.setOnClickListener(this)
        getBinding.rightButton.setOnClickListener(this)
        getBinding.leftButton.setOnClickListener(this)
        getBinding.centerButton.setOnClickListener(this)

        // Next stays disabled until the presenter calls setNextEnabled(true). imageCenter starts
        // disabled, matching the front-camera default that setCameraFacing would set.
        getBinding.imageCenter.isEnabled = false
        getBinding.closeButton.isEnabled = false

        presenter = RecordingPresenter()

        presenter.setView(this)
        // reset comes after setView so the presenter has a view to update.
        presenter.reset()

        // The full-width, content-high, bottom-gravity window is set here because the dialog
        // window exists by this point.
        dialog?.window?.let { window ->
            window.setWindowAnimations(Styles.dialogAnimation)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM)
        }
    }

    override fun hideNextButton() {
        getBinding.closeButton.visibility = View.INVISIBLE
    }

    override fun getRecordingStateValue(): RecordingState? {
        return recordingState
    }

    override fun hideCaption() {
        getBinding.bodyText.visibility = View.GONE
    }

    override fun getQuestionId() = questionId

    override fun showCountdownLabel() {
        getBinding.progressFirst.visibility = View.VISIBLE
    }

    // The result of delete is ignored, so a failed delete passes silently.
    override fun deleteVideo() {
        if (videoFile != null && videoFile.exists()) {
            videoFile.delete()
        }
    }

    override fun hideCountdown() {
        ViewUtils.runOnMain {
            getBinding.imageRight.visibility = View.GONE
        }
    }

    // A retry is routed through the same presenter path as the stop button.
    override fun retryRecording() {
        presenter.onRecorded()
    }

    override fun hideRecordingLabel() {
        ViewUtils.runOnMain {
            getBinding.progressFirst.visibility = View.GONE
        }
    }

    // The bar counts in the same units as maxDuration. For example, 60 gives a range of 0 to 60
    // with the secondary track full, so progress fills toward the limit.
    override fun resetProgress() {
        getBinding.progressSecond.progress = 0
        getBinding.progressSecond.max = maxDuration
        getBinding.progressSecond.secondaryProgress = maxDuration
    }

    // Only one bar gets the selected tint. imageLeft is enabled for the front camera and
    // imageCenter for the rear, so exactly one of the two is enabled.
    override fun setCameraFacing(isFront: Boolean) {
        val ctx = requireContext()
        this.isFrontCamera = isFront
        if (isFrontCamera) {
            getBinding.viewFrontBar.tint(Colors.selectedBar, ctx)
            getBinding.viewRearBar.tint(Colors.unselectedBar, ctx)
        }
        else {
            getBinding.viewFrontBar.tint(Colors.unselectedBar, ctx)
            getBinding.viewRearBar.tint(Colors.selectedBar, ctx)
        }

        getBinding.imageLeft.isEnabled = isFrontCamera
        getBinding.imageCenter.isEnabled = !isFrontCamera
    }
}
