/*
 * Lets a web page pick a file. show requests camera permission, plus write-storage up to API 28,
 * and then builds a system chooser that combines content selection, filtered by the accept type,
 * with camera photo and video capture where the type allows them. For photo capture, it first
 * inserts an empty MediaStore image entry and passes its URI as the capture output. The result
 * comes through a callback registered with NPActivityResultManager just before launch. That
 * callback deletes the inserted entry when the photo went unused and gives the listener a content
 * string or null. photoContext is set in show and read in that callback, so only the latest
 * launch's context is kept.
 */
package com.callalin.platform.ui.web.legacy

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXToastUtil
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.legacy.interfaces.NUIFileChooserListener

import java.util.Date

import kr.co.callalin.mdev.android.activity.NPActivityResultManager

internal object NUIFileChooser {
    /**
     * Shared by the callback registration and the chooser launch, so that the result reaches
     * registerActivityResultCallback's handler.
     */
    private const val REQUEST_FILECHOOSER_EX = 10011

    // Application context used to remove an unused capture entry after the chooser returns.
    private var photoContext: Context? = null

    fun show(
        activity: Activity,
        requestPermissionTitle: String?,
        acceptType: String?,
        fileChooserListener: NUIFileChooserListener?
    ) {
        val requestPermissionInfo = NUIRequestPermissionInfo().apply {
            title = requestPermissionTitle
            addPermission(
                Manifest.permission.CAMERA,
                NUILocaleManager.getString(
                    activity.applicationContext,
                    R.string.npres_runtime_permission_group_camera_description_2
                )
            )

            // From API 29 onward only the camera permission is requested, and the photo entry is
            // created through MediaStore insert.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                addPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    NUILocaleManager.getString(
                        activity.applicationContext,
                        R.string.npres_runtime_permission_group_read_storage_description_2
                    )
                )
            }
        }

        NUIRuntimePermission.requestPermissionsInternal(
            activity,
            requestPermissionInfo,
            NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.code
        ) { _, _, grantResults ->
            if (activity.isFinishing) {
                // Each early exit reports null so the listener is still answered when no chooser
                // is shown.
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }

            if (grantResults.isEmpty()) {
                // Empty grant results come from an interrupted permission request, which is
                // treated as no selection.
                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }

            // Every requested permission must be granted. On API 28, a granted camera permission
            // with a denied storage permission still ends here with null.
            val isAllPermissionGranted = NUIRuntimePermission.isGrantsAllPermission(grantResults)
            if (isAllPermissionGranted.not()) {
                var guideMessage: String =
                    NUILocaleManager.getString(
                        activity,
                        R.string.npres_runtime_permission_short_message_after_deny
                    )
                // HPE 환경에서는 미지원 환경 안내 메시지를 보여준다.
                if (NXPGooglePlayGamesUtil.isHpePlatform(activity))
                    guideMessage =
                        NUILocaleManager.getString(
                            activity,
                            R.string.npres_runtime_permission_not_supported_env
                        )

                NXToastUtil.show(activity, guideMessage)

                fileChooserListener?.onReceiveResult(null)
                return@requestPermissionsInternal
            }

            ToyLog.dd("FileChooser acceptType: $acceptType")

            val typeFilter = if (acceptType.isNullOrEmpty()) {
                // '*/*' allows all types of content to be selected.
                "*/*"
            } else {
                acceptType
            }

            // The path stays null when no camera app exists or the insert fails, and the result
            // callback then deletes nothing.
            var cameraPhotoPath: String? = null
            var securedPhotoUri: Uri?

            val takePhotoIntentList: MutableList<Intent> = mutableListOf()
            // 포토 Intent를 추가하기 위해서는 Contents를 담을 URI가 필요함.
            if (typeFilter.contains("*/*") || typeFilter.contains("image")) {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The entry is inserted only after a camera app is confirmed, so no empty entry is
                // created when capture cannot be offered.
                if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                    // Create the File where the photo should go
                    securedPhotoUri = createPhotoFile(activity.applicationContext)

                    if (securedPhotoUri != null) {
                        cameraPhotoPath = securedPhotoUri.toString()
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, securedPhotoUri)
                        takePhotoIntentList.add(takePictureIntent)
                    }
                }
            }

            // 동영상 파일 선택의 경우
            if (typeFilter.contains("*/*") || typeFilter.contains("video")) {
                // No EXTRA_OUTPUT is set for video, so the camera app returns its own URI in the
                // result data.
                val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (takeVideoIntent.resolveActivity(activity.packageManager) != null) {
                    takePhotoIntentList.add(takeVideoIntent)
                }
            }

            val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)

            contentSelectionIntent.type = typeFilter

            // The capture intents appear in the chooser beside the content picker given as
            // EXTRA_INTENT.
            val intentArray = takePhotoIntentList.toTypedArray()

            val chooserIntent = Intent(Intent.ACTION_CHOOSER)
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            // This must be set before launching, since the result callback uses it to delete an
            // unused photo entry.
            photoContext = activity.applicationContext
            registerActivityResultCallback(cameraPhotoPath, fileChooserListener)
            activity.startActivityForResult(chooserIntent, REQUEST_FILECHOOSER_EX)
        }
    }

    private fun createPhotoFile(context: Context): Uri? {
        val collection: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)

        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val contentResolver: ContentResolver = context.contentResolver
        val contentValues = ContentValues()
        // The display name comes from the current time in milliseconds, and insert returns null if
        // the provider rejects the row.
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, "photo_${Date().time}.jpg")

        return contentResolver.insert(collection, contentValues)
    }

    private fun registerActivityResultCallback(
        cameraPhotoPath: String?,
        fileChooserListener: NUIFileChooserListener?
    ) {
        // Example: a photo capture returns RESULT_OK with no data, so the entry is kept and
        // cameraPhotoPath is reported. A gallery pick returns a different URI, so the entry is
        // deleted and that URI is reported. On cancel, the entry is deleted and null is reported.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(
                REQUEST_FILECHOOSER_EX
            ) { requestCode, resultCode, intent ->
                val capturedPhotoUsed = resultCode == Activity.RESULT_OK &&
                    (intent?.data == null || intent?.dataString == cameraPhotoPath)
                if (cameraPhotoPath != null && !capturedPhotoUsed) {
                    photoContext?.contentResolver?.delete(Uri.parse(cameraPhotoPath), null, null)
                }

                // Cleanup runs before this check, so the unused entry is removed even when there
                // is no listener.
                if (fileChooserListener == null) return@registerActivityResultCallback

                if (resultCode != Activity.RESULT_OK) {
                    // 아무것도 지정 안하기 위해...
                    fileChooserListener.onReceiveResult(null)
                    return@registerActivityResultCallback
                }

                // This is the same condition under which capturedPhotoUsed kept the inserted
                // entry, so the path reported here still exists.
                val filePath = if (intent == null || intent.data == null) {
                    cameraPhotoPath
                } else {
                    intent.dataString
                }

                fileChooserListener.onReceiveResult(filePath)
            }
    }
}
