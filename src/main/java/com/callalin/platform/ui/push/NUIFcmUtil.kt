/*
 * Keeps the Firebase Cloud Messaging registration token in private shared preferences, stamped
 * with the app version code it was stored under, and runs push start-up through its checks.
 * initializeFCM registers a session observer and checks Google Play services. On Android 13 and
 * later it asks once for the notification permission, then calls getFcmToken. getFcmToken either
 * reports the cached token at once, or asks Firebase for a new one and stores it. Outcomes reach
 * the caller through the (code, message) listener, possibly later from a callback. The companion
 * object holds static helpers for the default channel id, notification channel creation and token
 * deletion.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIFcmUtil {
    /**
     * Preference keys for the token and the version code it was saved with; getRegistrationToken
     * reads both and storeRegistrationToken writes both.
     */
    private val PROPERTY_REG_TOKEN = "registration_id"
    private val PROPERTY_APP_VERSION = "appVersion"

    private fun getFcmPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE)
    }

    /**
     * Returns the cached token, or an empty string when none is stored or when the stored version
     * code differs from the running one, so an app update forces a new token. Int.MIN_VALUE as the
     * default makes a missing version count as changed. For example, a token saved under version
     * 41 reads as empty once the app runs as version 42.
     */
    fun getRegistrationToken(context: Context): String {
        val prefs: SharedPreferences = getFcmPreferences(context)
        val registrationId = prefs.getString(PROPERTY_REG_TOKEN, "").orEmpty()
        val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Int.MIN_VALUE)
        if (registrationId.isEmpty()) {
            ToyLog.d(category = Push.PUSH, message = "Registration Token is empty.")
            return ""
        }
        if (registeredVersion != NXPackageUtil.getAppVersionCode(context)) {
            ToyLog.d(category = Push.PUSH, message = "App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * Writes the token and the current version code together; commit() writes synchronously, so a
     * read right after sees the new values.
     */
    fun storeRegistrationToken(context: Context, registrationToken: String?) {
        val currentVersion: Int = NXPackageUtil.getAppVersionCode(context)
        ToyLog.d(category = Push.PUSH, message = "Store registrationToken, app version $currentVersion")
        val prefs: SharedPreferences = getFcmPreferences(context)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString(PROPERTY_REG_TOKEN, registrationToken)
        editor.putInt(PROPERTY_APP_VERSION, currentVersion)
        editor.commit()
    }

    /**
     * pushInit()을 위해 사전 작업수행.
     *
     * @param activity       pushInit() 호출한 Activity
     * @param isSkipErrorDialog GooglePlay 관련 Error Dialog 출력 여부.<br /> Hide Dialog 설정 시 Error
     * Dialog는 출력하지 않으므로 게임에서 직접 처리해야 한다.<br /> Google Play Service가 설치되어 있지 않은 기기에서는 처리하지
     * 않음.
     * @param listener       pushInit 후 ClientToken 발급 시도 리스너.
     * @return pushInit proceedings 성공 여부;
     */
    internal fun initializeFCM(
        activity: Activity,
        isSkipErrorDialog: Boolean,
        listener: ((Int, String) -> Unit)?
    ): Boolean {
        // Register the session observer on the default push instance
        NUIPush.getInstance().addSessionObserver(activity.applicationContext)

        // Google Play 사용가능 검증
        val errorCode = isAvailable(activity, false)
        // Only SERVICE_MISSING is checked against the Play Store package. If the store is absent,
        // the listener gets the store message and start-up stops. If it is present, control falls
        // through to the branch below, because the code is still not SUCCESS.
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            try {
                activity.packageManager
                    .getApplicationInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                // Google Play Store not installed.
                ToyLog.d(category = Push.PUSH, message = GOOGLE_PLAY_STORE_NOT_AVAILABLE)
                listener?.invoke(errorCode, GOOGLE_PLAY_STORE_NOT_AVAILABLE)
                return false
            }
        }
        // Any other non-success code stops start-up. The second isAvailable call may show the
        // user-resolvable error dialog unless isSkipErrorDialog is set; its return value is
        // ignored because errorCode already holds the answer.
        if (errorCode != ConnectionResult.SUCCESS) {

            // Google Play Services not available
            ToyLog.d(category = Push.PUSH, message = GOOGLE_API_NOT_AVAILABLE)
            // 메시지 출력만을 위한 호출. errorCode가 사용가능함(0)이면 silent
            isAvailable(activity, !isSkipErrorDialog)
            listener?.invoke(errorCode, GOOGLE_API_NOT_AVAILABLE)
            return false
        }

        // getFcmToken receives the application context, so its Firebase callbacks capture that
        // rather than the activity.
        val appContext = activity.applicationContext
        // Android 13 이후 OS에서 POST_NOTIFICATIONS 권한 확인
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            val prefCtrl: NXToyCommonPreferenceController =
                NXToyCommonPreferenceController.getInstance()
            val requestPermission: String =
                Manifest.permission.POST_NOTIFICATIONS

            // 최초 권한 확인 여부
            val isFirst = prefCtrl.isFirstTimeAskingPermission(requestPermission)
            // This branch runs only the first time the permission is asked. The token request then
            // waits for the permission result and runs whatever the user chose, since grantResults
            // is only logged. Later launches, and devices below Android 13, go straight to the
            // getFcmToken call below.
            if (isFirst) {
                val permissionInfo = NUIRequestPermissionInfo()
                permissionInfo.addPermission(requestPermission)
                NUIRuntimePermission.requestPermissionsInternal(
                    activity,
                    permissionInfo,
                    NUIPermissionRequestCodes.REQUEST_PUSH_NOTIFICATION.code
                ) { _, _, grantResults ->
                    prefCtrl.saveRequestedPermissions(
                        permissionInfo.toArrayRequestPermissions()
                    )
                    ToyLog.d(
                        category = Push.PUSH,
                        message = "pushInit notification permissions granted result = ${grantResults.contentToString()}"
                    )
                    getFcmToken(appContext, listener)
                }
                // ClientToken is issued from the permission result callback
                return true
            }
        }
        getFcmToken(appContext, listener)
        return true
    }

    /**
     * If a cached token exists for the current version, the listener gets SUCCESS with an empty
     * message and Firebase is not asked. Otherwise the token task gets three listeners. The
     * complete listener stores and reports a successful token, while the failure and cancel
     * listeners each report their own error code.
     */
    internal fun getFcmToken(appContext: Context, listener: ((Int, String) -> Unit)?) {
        val regId: String = getRegistrationToken(appContext)
        if (regId.isNotEmpty()) {
            listener?.invoke(NXToyErrorCode.SUCCESS.code, "")
            return
        }
        ToyLog.dd("Try to make registration Token")
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            // A failure or a cancel reaches the listener through its own listener below.
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            // task.result is the new token; storing it stamps the current version, so
            // getRegistrationToken returns it until the next update.
            val regToken = task.result
            storeRegistrationToken(appContext, regToken)

            val message = "Success to make registration token:" + regToken
            ToyLog.d(category = Push.PUSH, message = message)
            listener?.invoke(NXToyErrorCode.SUCCESS.code, "")
        }.addOnFailureListener { e ->
            val message = "Fail to make registration Token, Error :" + e
            ToyLog.e(category = Push.PUSH, message = message)
            listener?.invoke(
                NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.code,
                message
            )
        }.addOnCanceledListener {
            val message = "canceled to make registration Token"
            ToyLog.d(category = Push.PUSH, message = message)
            listener?.invoke(
                NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.code,
                message
            )
        }
    }

    /**
     * Google Play Service 활용 가능 여부 판독.
     *
     * @param activity        검증을 요청하는 activity.
     * @param showErrorDialog Dialog를 출력해야 하는지 여부.
     * @return [ConnectionResult] error code. 사용 가능 상태일 경우 [ConnectionResult.SUCCESS] 반환.
     */
    private fun isAvailable(activity: Activity, showErrorDialog: Boolean): Int {
        val googleApiAvailability: GoogleApiAvailability =
            GoogleApiAvailability.getInstance()
        val resultCode: Int =
            googleApiAvailability.isGooglePlayServicesAvailable(
                activity.applicationContext
            )
        // The dialog is built only for errors the user can resolve and only when requested.
        // Showing it is posted to the main dispatcher rather than done inline, and the result code
        // is returned either way.
        if (googleApiAvailability.isUserResolvableError(resultCode) && showErrorDialog) {
            val dialog: Dialog? = googleApiAvailability.getErrorDialog(
                activity, resultCode,
                PLAY_SERVICES_RESOLUTION_REQUEST
            )
            if (dialog != null) {
                CoroutineScope(Dispatchers.Main).launch { dialog.show() }
            }
        }
        return resultCode
    }


    companion object {
        const val GOOGLE_PLAY_STORE_NOT_AVAILABLE: String =
            "Google init fail, Android market is not installed."
        const val GOOGLE_API_NOT_AVAILABLE: String = "Google sign-in not available."

        /**
         * Reading the token property makes Firebase fetch or create a token; the returned task
         * gets no listener here, so this call stores nothing.
         */
        internal fun recreateToken() {
            FirebaseMessaging.getInstance().token
            return
        }

        /**
         * Builds the id as serviceId plus "_general_default"; a serviceId of "123" gives
         * "123_general_default". If getInstance(true) throws, the manager is fetched without the
         * flag and initialized with the application manager before use.
         */
        fun getDefaultChannelId(): String {
            var config: NXPApplicationConfigManager
            try {
                config = NXPApplicationConfigManager.getInstance(true)
            } catch (e: Exception) {
                ToyLog.e(
                    Push.PUSH,
                    "In getDefaultChannelId, NXPApplicationConfigManager is not initialized. $e"
                )
                val configTemp: NXPApplicationConfigManager =
                    NXPApplicationConfigManager.getInstance()
                configTemp.initialize(NXPApplicationManager.getInstance())
                config = configTemp
            }
            return config.serviceId + "_general_default"
        }

        fun createNotificationChannel(
            context: Context,
            channelId: String,
            channelName: String,
            soundResName: String?
        ) {
            // Notification channels exist only from Android 8.0; earlier versions return without
            // doing anything.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val currentNotificationChannels: List<NotificationChannel> =
                notificationManager.notificationChannels
            // An existing channel with the same id is left untouched, so a later call with a new
            // name or sound does not change it.
            for (currentNotificationChannel in currentNotificationChannels) {
                if (currentNotificationChannel.id == channelId) {
                    return
                }
            }
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                importance
            )
            if (soundResName != null && soundResName.isNotEmpty()) {
                val soundUri: Uri? = Uri.parse(
                    "android.resource://" + context.packageName
                            + "/raw/" + soundResName
                )
                ToyLog.d(category = Push.PUSH, message = "soundUri = $soundUri")
                val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
                notificationChannel.setSound(soundUri, audioAttributes)
            }
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        /**
         * Deletes the Firebase token on an IO coroutine; recreateToken asks for a new one only if
         * the deletion succeeds and isReissueToken is true. Exceptions thrown while starting the
         * deletion are printed, not rethrown, and the token cached in preferences is not cleared
         * here.
         */
        fun deleteInstanceId(isReissueToken: Boolean) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val task: Task<Void> = FirebaseMessaging.getInstance().deleteToken()
                    task.addOnCompleteListener {
                        if (task.isSuccessful) {
                            // 토큰 삭제 성공 시 isReissueToken 값에 따라 토큰 재발급 진행.
                            if (isReissueToken) {
                                recreateToken()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Request code passed to the Play services error dialog.
         */
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9001
    }
}
