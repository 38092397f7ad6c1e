/*
 * Wraps a camera recorder library so that a GL preview is shown inside the given FrameLayout and
 * video is recorded to a file path. The init block checks whether the recorder class can be
 * loaded. When it can't, createRecorder, release, startRecording and stopRecording all return at
 * once. The calls are expected in this order: setFilePath and prepare (or createRecorder), then
 * startRecording, then stopRecording, and finally release or destroy to detach the preview and
 * drop the recorder.
 */
package app.camera

import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.FrameLayout
import com.daasuu.camerarecorder.CameraRecordListener
import com.daasuu.camerarecorder.CameraRecorder
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.LensFacing
import ui.choice.GlPreview

class CameraRecordController(
    private val activity: Activity,
    private val frontFacing: Boolean,
    private val frameLayout: FrameLayout
) {
    private var recorder: CameraRecorder? = null
    private var filePath: String? = null
    private var glView: GLSurfaceView? = null
    private val cameraWidth = 360
    private val cameraHeight = 480
    private val videoWidth = 360
    private val videoHeight = 480
    private var available: Boolean = true

    /**
     * Every callback is empty, so flash support, start, completion, errors and thread-finish
     * events from the recorder cause no action here.
     */
    class RecordListener : CameraRecordListener {
        override fun onGetFlashSupport(flashSupport: Boolean) {
            // no-op
        }

        override fun onRecordComplete() {
            // no-op
        }

        override fun onRecordStart() {
            // no-op
        }

        override fun onError(exception: java.lang.Exception?) {
            // no-op
        }

        override fun onCameraThreadFinish() {
            // no-op
        }
    }

    init {
        // Recording only works when the recorder library can be loaded.
        run {
            val cl = activity.applicationContext?.classLoader
            available = try {
                // Passing false for initialize checks only that the class can be found, without
                // running its static initializers; any Throwable, such as a missing class, marks
                // recording as unavailable.
                Class.forName("com.daasuu.camerarecorder.CameraRecorder", false, cl)
                true
            } catch (e: Throwable) {
                false
            }
        }
    }

    fun createRecorder(visible: Boolean = true) {
        if (!available) return
        frameLayout.visibility = if (visible) View.VISIBLE else View.GONE
        // The preview view is created and added to the layout before the builder receives it, and
        // it is non-null at that point, so the !! below cannot throw.
        glView = GlPreview(activity.applicationContext)
        frameLayout.addView(glView)
        recorder = CameraRecorderBuilder(activity, glView!!)
            .videoSize(videoWidth, videoHeight)
            .cameraSize(cameraWidth, cameraHeight)
            .lensFacing(if (frontFacing) LensFacing.FRONT else LensFacing.BACK)
            .cameraRecordListener(RecordListener())
            .build()
    }

    fun release() {
        if (!available) return
        // Rendering is paused before the recorder is stopped and released, and the view is then
        // taken out of the layout.
        glView?.onPause()
        recorder?.stop()
        recorder?.release()
        recorder = null
        frameLayout.removeView(glView)
        glView = null
    }

    fun destroy() {
        release()
    }

    fun prepare(visible: Boolean) {
        createRecorder(visible)
    }

    fun setFilePath(path: String) {
        filePath = path
    }

    fun startRecording() {
        if (!available) return
        // If no path has been set, starting does nothing.
        val p = filePath ?: return
        recorder?.start(p)
    }

    fun stopRecording() {
        if (!available) return
        recorder?.stop()
        // Stopping also pauses the preview and hides the layout, but the recorder is kept, so
        // release is still needed afterwards.
        glView?.onPause()
        frameLayout.visibility = View.GONE
    }
}
