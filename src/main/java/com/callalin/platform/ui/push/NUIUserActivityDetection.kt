/*
 * Registers the device for Play services activity-transition updates after an activity-recognition
 * permission check, then uses the transitions it receives to release push messages held in
 * NUIUserActivitySharedPreference. requestActivityDetection resolves permission through
 * showPermissionConfirmDialog, registers a broadcast PendingIntent to NPUserActivityReceiver, and
 * stores the notification type and detection conditions. onReceive then handles either a
 * transition result or a timeout alarm carrying a pushId. notificationRestore schedules one such
 * alarm per held push within 60 minutes of its stored time. Every release ends in the
 * five-argument notifyNotification, which hands the stored message to
 * NUIBaseFcmMessagingServiceImpl and removes the entry by id.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.push.model.NUIActivityDetectionCondition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kr.co.callalin.npaccount.push.NPUserActivityReceiver

/**
 * The class has no mutable fields. Every method builds its own NUIUserActivitySharedPreference
 * from the given context, so all state between calls lives in what that class stores.
 */
class NUIUserActivityDetection {
    private val KEY_NXLOG_GS_ACTIVITY_RECOGNITION_AGREE_TYPE =
        "GameScale_ActivityRecognitionAgree"
    private val NOTI_TYPE_ALWAYS_CHANGE_POINT = "ALWAYS_CHANGE_POINT"
    private val NOTI_TYPE_SPECIFIC_CHANGE_POINT = "SPECIFIC_CHANGE_POINT"
    private val ACTION_TRANSITION_RECEIVER =
        "android.intent.action.ACTION_TRANSITION_RECEIVER"
    /**
     * Twelve transitions, an ENTER and an EXIT for each of the six listed activity types. They are
     * built once per instance and reused for every registration. TILTING and UNKNOWN are not
     * requested, although getActivityType can name them.
     */
    private val activityTransitionList =
        listOf(
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.STILL,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_FOOT
        ) .flatMap { activityType ->
            listOf(
                ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                ActivityTransition.ACTIVITY_TRANSITION_EXIT
            ) .map { transitionType ->
                ActivityTransition.Builder()
                    .setActivityType(activityType)
                    .setActivityTransition(transitionType)
                    .build()
            }
        }

    /**
     * Raises a register request for activity detection.
     *
     * @param activity Activity Context
     * @param notificationType A criterion to determine whether to notify when the action detection result changed. It is divided into the following.
     *   [NOTI_TYPE_ALWAYS_CHANGE_POINT] (always notify when the action changed) and [NOTI_TYPE_SPECIFIC_CHANGE_POINT] (notify only when the specific action changed)
     * @param activityDetectionString By applying this value when the specific action type changes, [NUIActivityDetectionCondition]'s list is converted to json.
     */
    @SuppressLint("MissingPermission")
    fun requestActivityDetection(
        activity: Activity,
        notificationType: String,
        activityDetectionString: String,
        listener: () -> Unit
    ) {
        // The callback gets the final permission answer, which may come from stored values with no
        // dialog shown. Registration happens only when that answer is true.
        showPermissionConfirmDialog(activity) { granted: Boolean ->
            if (granted) {
                val receiverFlag = NPUserActivityReceiver.flag
                // The action string is paired with an explicit component, so the broadcast is
                // addressed to NPUserActivityReceiver.
                val intent = Intent(ACTION_TRANSITION_RECEIVER)
                val applicationContext = activity.applicationContext
                intent.component = ComponentName(applicationContext, NPUserActivityReceiver::class.java)
                // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every
                // call, so registering again updates the existing one rather than adding a second.
                // From Android 12 it must be mutable so Play services can attach the transition
                // result extras that onReceive reads.
                val pendingIntent = PendingIntent.getBroadcast(
                    activity.applicationContext,
                    0,
                    intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                )
                val pref = NUIUserActivitySharedPreference(activity.applicationContext)
                val request = ActivityTransitionRequest(activityTransitionList)
                val task = ActivityRecognition.getClient(activity).requestActivityTransitionUpdates(request, pendingIntent)
                // The preferences are written only when the task completes, which is after
                // listener has already run. A caller reading them right after listener may
                // therefore still see the old values.
                task.addOnSuccessListener {
                    ToyLog.dd("User activity detection registration successful.")
                    pref.requestActivityDetectionResult = true
                    pref.notificationType = notificationType
                    val detectionConditionList =
                        try {
                            // Any exception, such as malformed JSON, is logged, and that case and
                            // a JSON null both end as an empty list. With an empty list,
                            // SPECIFIC_CHANGE_POINT mode then never notifies.
                            NXPJsonUtil.serializeNullsGson.fromJson<List<NUIActivityDetectionCondition>>(
                                activityDetectionString,
                                object : TypeToken<List<NUIActivityDetectionCondition>>() {}.type
                            )
                        } catch (jsonSyntaxException: Exception) {
                            ToyLog.e(
                                DefaultCategory.COMMON,
                                "NXPJsonUtil.fromObject exception $jsonSyntaxException\n" +
                                        " originalJsonString:" + activityDetectionString
                            )
                            null
                        }?: listOf<NUIActivityDetectionCondition>()
                    pref.saveDetectionConditionList(detectionConditionList)
                }
                .addOnFailureListener { exception: Exception ->
                    ToyLog.e(
                        Push.ACTIVITY_DETECTION_PUSH,
                        "User activity detection registration failure : " + exception.localizedMessage
                    )
                    // A false value here makes isPushDelay return false.
                    pref.requestActivityDetectionResult = false
                }
            }
            // Runs whether or not permission was granted, and before the registration task reports
            // success or failure.
            listener.invoke()
        }
    }

    fun onReceive(context: Context, intent: Intent) {
        val pref = NUIUserActivitySharedPreference(context)
        // Two kinds of intent reach this method: Play services broadcasts with transition events,
        // and intents carrying only a pushId extra, such as the alarms set in notificationRestore.
        if (ActivityTransitionResult.hasResult(intent)) {
            val result = ActivityTransitionResult.extractResult(intent)
            val events: List<ActivityTransitionEvent>? = result?.transitionEvents
            events?.let {
                // Event types are joined in order and ENTER/EXIT is ignored. For example, an EXIT
                // of STILL followed by an ENTER of WALKING gives "[STILL,WALKING]".
                val transitionResult = getActivityInfo(it)
                ToyLog.dd("Activity transition events : $transitionResult")
                // Any other stored type, or none, leaves the events unused.
                if (pref.notificationType == NOTI_TYPE_ALWAYS_CHANGE_POINT) {
                    val previousActionInfo = pref.previousActionInfo
                    // Whole batch strings are compared, so the same batch arriving twice in a row
                    // notifies only once. previousActionInfo changes only when a notification is
                    // sent.
                    if (transitionResult != previousActionInfo) {
                        notifyNotification(context, previousActionInfo, transitionResult)
                        pref.previousActionInfo = transitionResult
                    }
                } else if (pref.notificationType == NOTI_TYPE_SPECIFIC_CHANGE_POINT) {
                    val detectionConditionList =
                        pref.detectionConditionList
                    // Each condition tracks one before→after pair across events, regardless of
                    // ENTER or EXIT. With before STILL and after WALKING, a STILL event sets the
                    // flag, and a later WALKING event notifies (STILL, WALKING) and clears it. Any
                    // other type in between also clears it. A match breaks out of the condition
                    // loop, so the conditions after it are not updated for that event.
                    for (event in it) {
                        val activityType = getActivityType(event.activityType)
                        for (condition in detectionConditionList) {
                            val before = condition.before
                            val after = condition.after
                            if (condition.isPreviousActivityDetected && activityType == after) {
                                notifyNotification(context, before, after)
                                condition.isPreviousActivityDetected = false
                                break
                            } else if (activityType == before) {
                                condition.isPreviousActivityDetected = true
                            } else {
                                condition.isPreviousActivityDetected = false
                            }
                        }
                    }
                    // Written back so the flags set above carry over to the next broadcast.
                    pref.saveDetectionConditionList(detectionConditionList)
                }
            }
        } else {
            // Without a transition result, the intent is treated as a timeout. The push is
            // released with the last batch string as its previous action and UNKNOWN as the next
            // one.
            val bundle = intent.extras
            val pushId = bundle?.getString("pushId")
            ToyLog.dd("UserActivityReceiver - onReceive : $pushId")
            if (pushId != null) {
                notifyNotification(context, pushId, pref.previousActionInfo,  "UNKNOWN", true)
            }
        }
    }
    
    private fun sendActivityPermissionNXLog(isGranted: Boolean) {
        val logMap =
            mapOf<String, Any>(
                "permissiongrantresult" to isGranted.compareTo(false),
                "permissiongranttime" to NXPDateUtil.changeHour(
                    null,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    0
                )
            )
        
        val logString = NXPJsonUtil.toJsonString(logMap)
        NXPNXLog.sendNXLog(KEY_NXLOG_GS_ACTIVITY_RECOGNITION_AGREE_TYPE, logString)
    }

    /**
     * Resolves the answer in one of three ways. Only the dialog path goes through
     * delegateListener, so only that path sends the permission log.
     */
    private fun showPermissionConfirmDialog(activity: Activity, listener: (Boolean) -> Unit) {
        val applicationContext = activity.applicationContext
        val pref = NUIUserActivitySharedPreference(applicationContext)
        val delegateListener =
            { isGranted: Boolean ->
                sendActivityPermissionNXLog(isGranted)

                listener(isGranted)
            }

        // This flag is set after the first dialog. From then on every call skips the dialog and
        // answers from the stored grant, without logging.
        if (pref.firstTimeAskingActivityDetection) {
            var countedPermissionGranted = pref.grantedActivityDetection
            if (countedPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 사용자가 권한을 설정에서 삭제한 경우 pref.grantedActivityDetection 는 True로 동작한다.
                // 따라서 해당 경우를 대비하도록 checkGrantedPermission을 한번 더 사용한다.
                countedPermissionGranted =
                    NUIRuntimePermission.checkGrantedPermission(
                        activity.applicationContext,
                        Manifest.permission.ACTIVITY_RECOGNITION
                    )
            }

            listener(countedPermissionGranted)
            return
        } else if (
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            !NUIRuntimePermission.isPermissionFromManifest(
                activity,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
            )
        ) {
            // 안드로이드 10버전 미만에서 GMS (com.google.android.gms.permission.ACTIVITY_RECOGNITION)가 설정되어 있지 않을 경우
            pref.grantedActivityDetection = false
            listener(false)
            return
        }

        NUIRuntimePermission.showPermissionConfirmDialog(
            activity,
            arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
        ) { result: NXToyResult ->
            val isResultGranted = NXToyErrorCode.SUCCESS.code == result.errorCode

            pref.firstTimeAskingActivityDetection = true
            pref.grantedActivityDetection = isResultGranted

            // On Android 10 and later the runtime permission is then requested, and an empty
            // grantResults, as from a cancelled request, counts as denied. Below Android 10 the
            // dialog answer alone decides.
            if (isResultGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NUIRuntimePermission.requestPermissionsWithoutExplanation(
                    activity,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    NUIPermissionRequestCodes.REQUEST_USER_ACTIVITY_TRANSITION.code
                ) { _, _, grantResults ->
                    delegateListener(
                        grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED
                    )
                }
            } else {
                delegateListener(isResultGranted)
            }
        }
    }

    private fun getActivityInfo(events: List<ActivityTransitionEvent>): String {
        // Names follow event order, comma-joined inside brackets with no spaces, and an empty list
        // gives "[]".
        return events.joinToString(",", "[", "]") { event -> getActivityType(event.activityType) }
    }

    private fun getActivityType(activityType: Int): String {
        return when (activityType) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
            DetectedActivity.ON_FOOT -> "ON_FOOT"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.UNKNOWN -> "UNKNOWN"
            DetectedActivity.TILTING -> "TILTING"
            DetectedActivity.WALKING -> "WALKING"
            DetectedActivity.RUNNING -> "RUNNING"
            else -> ""
        }
    }

    /**
     * Returns true only when detection is enabled, the last registration succeeded and the
     * permission is granted.
     */
    fun isPushDelay(context: Context): Boolean {
        val pref = NUIUserActivitySharedPreference(context)
        val isUserActivityDetection = pref.enableActivityDetection
        val requestActivityDetectionResult = pref.requestActivityDetectionResult

        var grantedActivityDetectionResult = pref.grantedActivityDetection
        if (grantedActivityDetectionResult && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 사용자가 권한을 설정에서 삭제한 경우 pref.grantedActivityDetection 는 True로 동작한다.
            // 따라서 해당 경우를 대비하도록 checkGrantedPermission을 한번 더 사용한다.
            grantedActivityDetectionResult =
                NUIRuntimePermission.checkGrantedPermission(
                    context,
                    Manifest.permission.ACTIVITY_RECOGNITION
                )
        }

        return if (isUserActivityDetection && requestActivityDetectionResult && grantedActivityDetectionResult) {
            // When activity recognition transition update request is used
            true
        } else {
            false
        }
    }

    fun notificationRestore(context: Context) {
        val pref = NUIUserActivitySharedPreference(context)
        // The quoted Z is a literal, not a time zone, so strings are parsed in the default time
        // zone. The current and stored times both go through this same formatter.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        val serverTime = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val serverCal = Calendar.getInstance()
        val serverDate = sdf.parse(serverTime)
        serverCal.time = serverDate!!

        pref.getPushInfoList().forEach { (pushId, pushInfo) ->
            try {
                val clientCal = Calendar.getInstance()
                val clientDate = sdf.parse(pushInfo.activityDetectionLogInfo.serverToClientTime)
                clientCal.time = clientDate!!
                // The difference is truncated to whole minutes, so 59.9 minutes becomes 59.
                // Entries older than 60 minutes are dropped without being delivered, while exactly
                // 60 schedules an alarm for now.
                val diff = serverCal.timeInMillis - clientCal.timeInMillis
                val diffTime = TimeUnit.MILLISECONDS.toMinutes(diff)
                ToyLog.dd("[$pushId] Time difference : $diffTime")
                if (diffTime > 60) {
                    pref.removePushInfo(pushId)
                    return@forEach
                }
                // The alarm is set for the minutes remaining in the 60-minute window.
                // For example, a push stored 20 minutes ago fires in 40 minutes. A stored time
                // later than now gives an offset of more than 60 minutes.
                val cal = Calendar.getInstance()
                cal.add(Calendar.MINUTE, (60 - diffTime).toInt())
                val triggerTime = cal.timeInMillis

                val receiverFlag = NPUserActivityReceiver.flag
                val intent = Intent(context, NPUserActivityReceiver::class.java)
                intent.putExtra("pushId", pushId)

                // The numeric pushId serves as the request code. This keeps one PendingIntent per
                // push and lets notifyNotification rebuild the same one to cancel it. Scheduling
                // an id again replaces its earlier alarm. A non-numeric id throws here, and the
                // catch skips that entry.
                val pendingIntent =
                    PendingIntent.getBroadcast(
                        context,
                        pushId.toInt(),
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                    )
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Without exact-alarm permission on Android 12 and later, an inexact alarm is set,
                // so delivery may come later than triggerTime.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    !alarmManager.canScheduleExactAlarms()
                ) {
                    alarmManager[
                        AlarmManager.RTC_WAKEUP,
                        triggerTime
                    ] = pendingIntent
                } else {
                    alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        pendingIntent
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * Releases every held push with the same before/after pair, then cancels each push's timeout
     * alarm.
     */
    private fun notifyNotification(
        context: Context,
        previousAction: String,
        afterAction: String
    ) {
        val pref = NUIUserActivitySharedPreference(context)
        pref.getPushInfoList().keys.forEach {
            notifyNotification(context, it, previousAction, afterAction, false)
            // 푸시 메시지를 받고 예약되어 있는 알람을 취소.
            val receiverFlag = NPUserActivityReceiver.flag
            // Uses the same component and request code as notificationRestore, which is what makes
            // this PendingIntent match the scheduled one.
            val pendingIntent =
                Intent(context, NPUserActivityReceiver::class.java).let { intent ->
                    intent.putExtra("pushId", it)

                    PendingIntent.getBroadcast(
                        context,
                        it.toInt(),
                        intent,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
                    )
                }

            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // A failure is only logged, and the loop moves on to the next push.
            try {
                // 알람 취소
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            } catch (e: Exception) {
                ToyLog.d(
                    Push.PUSH,
                    "AlarmManager.cancel() or PendingIntent.cancel() error message : ${e.message}"
                )
            }
        }
    }

    /**
     * Does nothing for an id with no stored entry, such as one already released by a transition or
     * one dropped as expired.
     */
    private fun notifyNotification(
        context: Context,
        pushId: String,
        previousAction: String,
        afterAction: String,
        isPushTimeout: Boolean
    ) {
        val pref = NUIUserActivitySharedPreference(context)
        val pushInfo = pref.getPushInfoList()[pushId]

        if (pushInfo != null) {
            // The log info is filled in before delivery, so the handler receives the release time,
            // both actions and whether this was a timeout.
            pushInfo.activityDetectionLogInfo.notificationTime =
                NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
            pushInfo.activityDetectionLogInfo.previousActionInfo = previousAction
            pushInfo.activityDetectionLogInfo.afterActionInfo = afterAction
            pushInfo.activityDetectionLogInfo.isPushTimeout = isPushTimeout

            val bundle = Bundle()
            val services = pushInfo.bundleMap

            // Every value is stored as its toString() form, so non-string values arrive in the
            // bundle as text.
            for ((key, value) in services) {
                bundle.putString(key, value.toString())
            }
            NUIBaseFcmMessagingServiceImpl().notifyNotification(
                context,
                pushInfo.message,
                bundle,
                pushInfo.activityDetectionLogInfo,
                true
            )

            // Removing the entry by id after delivery is what keeps a later alarm or transition
            // from releasing the same push again.
            pref.removePushInfo(pushId)
        }
    }
}
