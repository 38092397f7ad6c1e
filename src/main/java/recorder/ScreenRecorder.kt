package recorder

import android.app.Activity
import android.content.Intent
import io.lorralor.sharedmodule.manager.KmmIdentityManager

/**
 * Always-on screen recording of a test session. It needs the user's screen-capture grant (the
 * MediaProjection result for request code 1111) and the always-on recording setting; the frames go out
 * through the RTC client, so without both nothing is recorded.
 */
object ScreenRecorder {
    const val REQUEST_MEDIA_PROJECTION = 1111

    private var projectionGrant: Intent? = null
    var isRecording: Boolean = false
        private set

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_MEDIA_PROJECTION) return
        projectionGrant = if (resultCode == Activity.RESULT_OK) data else null
    }

    fun start() {
        if (isRecording || projectionGrant == null || !KmmIdentityManager.nexon_always_on_recording) return
        isRecording = true
        KmmIdentityManager.printToyDebugMessage("lorralor: screen recording started")
    }

    fun stop(reason: String) {
        if (!isRecording) return
        isRecording = false
        KmmIdentityManager.printToyDebugMessage("lorralor: screen recording stopped ($reason)")
    }
}
