/*
 * Turns the result of a pick request into a MediaSource and passes permission results on. The host
 * activity forwards its onActivityResult and onRequestPermissionsResult calls here, and each call
 * is ignored unless it carries this picker's request code.
 */
package app.mediapicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity

class MediaPicker(
    private val activity: ComponentActivity
) {
    var onMediaSelected: (MediaSource?) -> Unit = {}
    var onPermissionResult: (Boolean) -> Unit = {}
    private var pendingPath: String? = null

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != MediaPicker.requestCode) return
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled or failed pick still reports, with null.
            onMediaSelected(null)
            return
        }

        // The returned data string takes priority over pendingPath, and an empty string yields no
        // URI and so a null callback.
        val uri = (data?.dataString ?: pendingPath)?.let {
            if (it.isNotEmpty()) Uri.parse(it) else null
        }

        val media = uri?.let {
            // create throws for types that are neither image nor video, and that exception leaves
            // this method before the callback runs.
            MediaSource.create(activity, it)
        }

        onMediaSelected(media)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        if (requestCode != MediaPicker.requestCode) return false

        PermissionHelper.handlePermissionResult(activity, permissions, grantResults) {
            onPermissionResult(it)
        }
        // True tells the caller the result was consumed here.
        return true
    }

    companion object {
        private const val requestCode = 4999
    }
}
