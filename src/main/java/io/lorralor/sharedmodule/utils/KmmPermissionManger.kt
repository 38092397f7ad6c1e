/*
 * Builds and acts on Android runtime permission requests. getAllMediaUploadPermissions picks a
 * media or storage set by API level and passes it to getPermissions, which requests the whole set
 * when any member is missing. When results come back, handleDeniedPermissions collects the denied
 * entries and shows a popup. Its body text comes from getRationalePermissionMessage, and its
 * confirm button calls sendUserToSettingAppDetail. Every user-facing string is looked up by
 * resource name through KmmStrings.
 */
package io.lorralor.sharedmodule.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.widget.SimplePopup

object KmmPermissionManger {

    /**
     * Expects grantResults to line up index by index with permissions. The callback fires right
     * away with true only when every result is granted; it does not wait for the user to answer
     * the popup.
     */
    fun Activity.handleDeniedPermissions(permissions: Array<String>, grantResults: IntArray, callback: ((Boolean) -> Unit)?) {
        val denied = grantResults.any { it != PackageManager.PERMISSION_GRANTED }
        if (denied) {
            val deniedPermissions = mutableListOf<String>()
            // Only the denied entries feed the rationale text, so granted permissions get no row.
            permissions.forEachIndexed { index, permission ->
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission)
                }
            }
            SimplePopup()
                .setBodyText(getRationalePermissionMessage(this, deniedPermissions.toList()))
                .setConfirmBlock {
                    // Confirming takes the user to this app's system settings page, where
                    // permissions can be switched on by hand.
                    sendUserToSettingAppDetail()
                }
                .setConfirmButtonText(KmmStrings.get(this, "common_text_go_to_set_permissions"))
                .showWithContext(this)
        }
        callback?.invoke(!denied)
    }

    /**
     * Opens the system app details screen; the "package" URI with this packageName is what points
     * the screen at this app.
     */
    fun Activity.sendUserToSettingAppDetail() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = uri
        startActivity(intent)
    }

    /**
     * From Android 13 (TIRAMISU) on, images and video are asked for separately; below that the
     * older storage read/write pair is used. The result is whatever getPermissions returns.
     */
    fun getAllMediaUploadPermissions(context: Context?, requestCode: Int?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPermissions(
                context,
                                arrayOf(
                                    android.Manifest.permission.READ_MEDIA_VIDEO,
                                    android.Manifest.permission.READ_MEDIA_IMAGES,
                                ), requestCode
            )
        } else {
            getPermissions(
                context, arrayOf(
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                ), requestCode
            )
        }
    }

    /**
     * Returns true when context is null, the array is null or empty, or everything is already
     * granted. Otherwise it starts a request and returns false, and the answer arrives later
     * through the Activity. Context must be an Activity whenever a request is needed. Example:
     * CAMERA granted and RECORD_AUDIO not gives states [true, false], so both are requested and
     * false is returned.
     */
    fun getPermissions(context: Context?, permissions: Array<String>?, requestCode: Int?): Boolean {
        if (context != null && !permissions.isNullOrEmpty()) {
            val grantStates = permissions.map {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
            // request all permissions again if any of them is not granted yet
            if (grantStates.any { granted -> !granted }) {
                ActivityCompat.requestPermissions(
                    context as Activity,
                    permissions,
                    requestCode ?: 99921
                )
                return false
            }
        }
        return true
    }

    /**
     * @return rationale message for the given permissions, or an empty string
     */
    fun getRationalePermissionMessage(context: Context, permissions: List<String>?): String {
        // Otherwise the message always starts with the header line, even when no permission below
        // has a row of its own.
        if (permissions.isNullOrEmpty()) return ""

        var msg = ""
        msg += String.format(
            KmmStrings.get(context, "android_msg_company_need_permission"), KmmIdentityManager.appNameString
        ) + "\n\n"
        // Works on a copy so the contains checks below still read the caller's full list while
        // rows are dropped.
        val copyList = permissions.toMutableList()
        // Read and write storage share one row, so read is dropped when both are present. Example:
        // [WRITE, READ, CAMERA] becomes [WRITE, CAMERA], giving the header, one storage row and
        // one camera row.
        if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
            && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            copyList.remove(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // Same merge for the two media permissions, done only on API 33 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            permissions.contains(Manifest.permission.READ_MEDIA_VIDEO) &&
            permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)
        ) {
            copyList.remove(Manifest.permission.READ_MEDIA_VIDEO)
        }
        val micText = KmmStrings.get(context, "common_text_microphone")
        // Each known permission adds one bullet line with a label and an explanation; any other
        // permission adds nothing.
        copyList.forEach { permission ->
            msg += when (permission) {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                    // The storage label key depends on a check in KmmIdentityManager; the
                    // explanation text is the same either way.
                    if (KmmIdentityManager.isNexon())
                        String.format(
                            "• %s : %s\n",
                            KmmStrings.get(context, "common_text_nexon_storage_desc"),
                            KmmStrings.get(context, "common_msg_android_permission_storage")
                        )
                    else
                        String.format(
                            "• %s : %s\n",
                            KmmStrings.get(context, "common_text_storage"),
                            KmmStrings.get(context, "common_msg_android_permission_storage")
                        )
                }
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO -> {
                    String.format(
                        "• %s : %s\n",
                        KmmStrings.get(context, "common_text_nexon_storage_desc"),
                        KmmStrings.get(context, "common_msg_android_permission_storage")
                    )
                }
                Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    String.format(
                        "• %s : %s\n",
                        KmmStrings.get(context, "common_text_location"),
                        KmmStrings.get(context, "common_msg_android_permission_location")
                    )
                }
                "android.permission.BLUETOOTH_CONNECT" -> {
                    String.format(
                        "• %s : %s\n",
                        KmmStrings.get(context, "common_text_bluetooth"),
                        KmmStrings.get(context, "common_msg_android_permission_bluetooth_connect")
                    )
                }
                Manifest.permission.CAMERA -> {
                    String.format(
                        "• %s : %s\n",
                        KmmStrings.get(context, "common_text_camera"),
                        KmmStrings.get(context, "common_msg_android_permission_camera")
                    )
                }
                Manifest.permission.RECORD_AUDIO -> {
                    String.format(
                        "• %s : %s\n",
                        micText,
                        KmmStrings.get(context, "common_msg_android_permission_audio_recording")
                    )
                }
                else -> ""
            }
        }
        return msg
    }
}
