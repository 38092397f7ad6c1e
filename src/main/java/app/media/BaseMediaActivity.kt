/*
 * Base activity that forwards activity and permission results to a shared MediaPicker, and passes
 * permission results the picker does not claim to PermissionHelper. Subclasses call
 * requestPermissionsWithCallback to store a callback, which that fallback path later invokes. They
 * can also open a video file in an external viewer.
 */
package app.media

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import app.mediapicker.MediaPicker
import app.mediapicker.PermissionHelper
import java.io.File

abstract class BaseMediaActivity : AppCompatActivity() {

    private val resultDispatcher = MediaPicker(this)
    /**
     * Holds only the latest callback, so a second request made before the first result arrives
     * replaces it.
     */
    private var permissionCallback: ((Boolean) -> Unit)? = null

    protected fun getResultDispatcher() = resultDispatcher

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        resultDispatcher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val handledByDispatcher = resultDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A true return means MediaPicker claimed this result, so the stored callback is not
        // invoked.
        if (handledByDispatcher) return

        PermissionHelper.instance.handlePermissionResult(this, permissions, grantResults) {
            permissionCallback?.invoke(it)
        }
    }

    fun playVideo(file: File?) {
        // A null file returns without starting anything.
        file ?: return
        val videoIntent = Intent(Intent.ACTION_VIEW)
        val uri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            file
        )
        videoIntent.setDataAndType(uri, "video/*")
        // Without this grant, the receiving app cannot read the content URI.
        videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(videoIntent)
    }

    fun requestPermissionsWithCallback(requestCode: Int, permissions: Array<String>?, callBack: (Boolean) -> Unit) {
        permissionCallback = callBack
        ActivityCompat.requestPermissions(this, permissions!!, requestCode)
    }
}
