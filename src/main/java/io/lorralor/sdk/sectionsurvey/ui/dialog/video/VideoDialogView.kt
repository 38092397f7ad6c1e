package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.content.Context
import android.os.Build
import android.view.View

fun View.setBG(color: Int,context:Context){
    // The theme-aware getColor needs API 23; older devices use the one-argument form.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.setBackgroundColor(context.resources.getColor(color,context.theme))
    }else
        this.setBackgroundColor(context.resources.getColor(color))
}

/**
 * The video answer's recording sheet. It records through the camera-recorder library, which it
 * looks for first (as the recorder does): without it, recording is turned off, the sheet says so
 * and only its cancel button works.
 */
class VideoDialogView : androidx.fragment.app.DialogFragment() {

    companion object {
        val TAG: String = VideoDialogView::class.java.simpleName

        /** The recorder library can be loaded (checked without running its initialisers). */
        fun isRecordingAvailable(context: Context): Boolean = try {
            Class.forName("com.daasuu.camerarecorder.CameraRecorder", false, context.applicationContext.classLoader)
            true
        } catch (e: Throwable) {
            false
        }
    }

    private var binding: io.lorralor.sdk.sectionsurvey.databinding.DialogVideoBottomSheetBinding? = null

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        val binding = io.lorralor.sdk.sectionsurvey.databinding.DialogVideoBottomSheetBinding.inflate(inflater, container, false)
        this.binding = binding
        val available = isRecordingAvailable(requireContext())
        binding.flCameraContainer.visibility = if (available) View.VISIBLE else View.GONE
        binding.llCamDirection.visibility = if (available) View.VISIBLE else View.GONE
        binding.ivRecordBtn.isEnabled = available
        binding.ivRecordBtn.alpha = if (available) 1f else 0.3f
        binding.tvSubmit.isEnabled = false
        binding.pbCamera.visibility = View.GONE
        binding.pbRecord.visibility = View.GONE
        binding.pbSubmit.visibility = View.GONE
        binding.ivStopRecord.visibility = View.GONE
        binding.ivRefreshBtn.visibility = View.GONE
        binding.ivStartVideo.visibility = View.GONE
        binding.tvRecordStatus.text = getString(if (available) io.lorralor.sdk.common.R.string.common_text_ready
            else io.lorralor.sdk.common.R.string.common_text_recording_unavailable)
        binding.tvCancel.setOnClickListener { dismiss() }
        return binding.root
    }
}
