/*
 * Handles runtime permission results. When any permission is denied, it shows a dialog that lists
 * each denied one with a description and offers a jump to the app's system settings, then reports
 * false; otherwise it reports true. The rationale text is built from string resources, one bullet
 * line per known permission, under a header formatted with appName.
 */
package app.mediapicker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.provider.Settings
import app.dialog.MessageDialog
import app.resources.R

object PermissionHelper {
    private const val requestCode = 99921
    /**
     * Fills the placeholder in the rationale header format.
     */
    private var appName = "lorralor"

    /**
     * Opens the system details screen for this app's own package, where the user can change
     * permissions by hand.
     */
    private fun openAppSettings(activity: Activity) {
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts(
                "package",
                activity.packageName,
                null
            )
        ).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also {
            activity.startActivity(it)
        }
    }

    fun handlePermissionResult(
        activity: Activity,
        permissions: Array<out String>,
        grantResults: IntArray,
        function: ((Boolean) -> Unit)?
    ) {
        // Stops at the first denied result, so the dialog is shown at most once per call, and an
        // empty results array counts as all granted.
        for (result in grantResults) {
            if (result != PERMISSION_GRANTED) {
                val rejectedPermissions = mutableListOf<String>()
                // grantResults is read at each permission's index, so the two arrays are expected
                // to line up one to one, and mapIndexed is used only for its side effect.
                permissions.mapIndexed { index, s ->
                    if (grantResults[index] != PERMISSION_GRANTED) {
                        rejectedPermissions.add(s)
                    }
                }

                MessageDialog()
                    .setMessage(buildRationale(activity, rejectedPermissions.toList()))
                    .setPositiveAction {
                        // The settings screen opens only through the dialog's positive action, and
                        // the callback below gets false either way.
                        openAppSettings(activity)
                    }
                    .setTitle(activity.getString(R.string.permissions))
                    .show(activity)
                function?.invoke(false)
                return
            }
        }

        function?.invoke(true)
    }

    fun buildRationale(
        context: Context,
        rejectedPermissions: List<String>?
    ): String {
        // A null or empty list returns an empty string, without even the header.
        if (rejectedPermissions.isNullOrEmpty()) return ""

        val sBuilder = StringBuilder()
        val line = "•"
        sBuilder.append(String.format(context.getString(R.string.permission_rationale_format), appName))
            .append("\n\n")

        val p: MutableList<String> = rejectedPermissions.toMutableList()

        // Read and write storage share one description, so when both are denied the read entry is
        // dropped and the storage line appears once; only the first occurrence is removed, so
        // duplicates in the input still repeat.
        if (rejectedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
            && rejectedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            p.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        for (permission in p) {
            // Each known permission gives one line of the form "• name : description" followed by
            // a newline, taken from its resources, and any other permission adds nothing. For
            // CAMERA plus both storage permissions, the text is the header, a blank line, the
            // camera line and one storage line.
            val r = when (permission) {
                Manifest.permission.CAMERA -> {
                    String.format(
                        "%s %s : %s\n",
                        line,
                        context.getString(R.string.permission_camera),
                        context.getString(R.string.permission_camera_description)
                    )
                }
                Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    String.format(
                        "%s %s : %s\n",
                        line,
                        context.getString(R.string.permission_location),
                        context.getString(R.string.permission_location_description)
                    )
                }
                Manifest.permission.BLUETOOTH_CONNECT -> {
                    String.format(
                        "%s %s : %s\n",
                        line,
                        context.getString(R.string.permission_bluetooth),
                        context.getString(R.string.permission_bluetooth_description)
                    )
                }
                // Either storage permission maps to the same line, which is why the read entry is
                // removed above when both are present.
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> String.format(
                    "%s %s : %s\n",
                    line,
                    context.getString(R.string.permission_storage),
                    context.getString(R.string.permission_storage_description)
                )
                Manifest.permission.RECORD_AUDIO -> String.format(
                    "%s %s : %s\n",
                    line,
                    context.getString(R.string.permission_microphone),
                    context.getString(R.string.permission_microphone_description)
                )
                else -> ""
            }
            sBuilder.append(r)

        }

        return sBuilder.toString()
    }
}
