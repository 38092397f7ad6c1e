/*
 * Receives Firebase Cloud Messaging tokens and messages, turns each message's data map into a
 * Bundle and an NUINotificationMessage, and decides whether to show it now, hand it to the engine
 * side, or postpone it by an hour with an AlarmManager broadcast to NPUserActivityReceiver.
 * Messages carrying the sender key take the main path, and all others go to a fallback gated by
 * app meta-data. The chosen FcmInterface, engine or native, gets this service as a callback and
 * calls back into the four-argument notifyNotification, which builds and posts the system
 * notification on an IO coroutine. The companion holds the last custom intent and the alarm id
 * counter, shared by every instance.
 */
package com.callalin.platform.ui.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import com.callalin.platform.ui.push.model.NUIPushInfo
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.push.NPUserActivityReceiver

class NUIBaseFcmMessagingServiceImpl : FcmInterface {

    companion object {
        /**
         * Set on every onMessageReceived call, so a call without a custom intent clears it back to
         * null.
         */
        var customPushIntent: Intent? = null

        /**
         * Clock value as an HHmmss Int and the id last handed out by nextAlarmId; -1 means none
         * yet, so the first call takes the current time.
         */
        private var lastAlarmTime: Int = -1
        private var lastAlarmId: Int = -1
    }

    // PUSH 발신자의 NPSN
    // PUSH payload 내 data에 붙어서 내려옴.
    private final val KEY_SENDER: String = "senderNPSN"

    //NUIFcmEngineImpl : Engine 으로 부터 내려오는 값 통일 처리
    //NUIFcmNativeImpl : NativeApp 으로 부터 내려오는 값 통일 처리
    private val fcmInterface: FcmInterface by lazy {
        // Picked once per instance on first use; both implementations get this service so they can
        // fall back to posting the system notification themselves.
        if (NXPEngine.isEngine()) {
            NUIFcmEngineImpl(this)
        } else {
            NUIFcmNativeImpl(this)
        }
    }

    fun onNewToken(context: Context, token: String) {
        ToyLog.dd("Notification.onNewToken, token:" + token)
        NUIFcmUtil().storeRegistrationToken(context, token)
        NUIPush.getInstance().registerPush(context, token, null)
    }

    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        // Same as passing no custom intent, which also resets customPushIntent to null.
        onMessageReceived(context, remoteMessage, null)
    }

    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage, customIntent: Intent? = null) {
        ToyLog.dd("onMessageReceived: $remoteMessage")

        // Only intents that name a component get the app's class loader for unparceling their
        // extras.
        customIntent?.component?.let {
            customIntent.setExtrasClassLoader(context.classLoader)
        }
        customPushIntent = customIntent

        // Every data entry is copied as a string, and the FCM message id is added under
        // google.message_id when present; this bundle later feeds the message model, the saved
        // push info and the notification extras.
        val messageBundle = Bundle()
        val messageData = remoteMessage.data
        messageData.entries.forEach {
            messageBundle.putString(it.key, it.value)
        }

        val messageId = remoteMessage.messageId
        if (!messageId.isNullOrEmpty())
            messageBundle.putString("google.message_id", messageId)

        // Only payloads with the sender key are treated as this platform's pushes; anything else
        // goes to notifyOtherNotification.
        if (!messageBundle.isEmpty && messageBundle.containsKey(KEY_SENDER)) { // Push 의 발신자가 있으면 처리
            val message = NUINotificationMessage.from(context, messageBundle)
            // Built from the raw data map rather than the bundle, so it lacks google.message_id; a
            // null conversion becomes an empty object, which the engine path later parses.
            message.originalJson = NXPJsonUtil.toJsonString(messageData) ?: "{}"

            // 사용자 활동 감지 대상이며 지연이 필요한 경우 알람으로 등록하고 종료
            if (message.useActivity == "1"
                    && NUIUserActivityDetection().isPushDelay(context)
                    && saveRemotePush(context, message, messageBundle)) {
                return
            }
            // Also reached when saveRemotePush returns false, so a failed alarm registration still
            // shows the push at once, with an empty detection log.
            notifyNotification(context = context, message = message, bundle = messageBundle, activityDetectionInfo = NUIActivityDetectionLogInfo(), isRemotePush = true)
        } else {
            ToyLog.d(Push.PUSH, "Message bundle is empty")
            // Send other notification as Unity or Others.
            this.notifyOtherNotification(context, messageBundle, messageData)
        }
    }

    private fun notifyOtherNotification(context: Context, remoteMessageBundle: Bundle, messageData: Map<String, String>) {
        // Without this boolean meta-data set, such a message is dropped with nothing shown.
        if (NXApplicationUtil.getAppMetaDataTypeBoolean(context, "useTapjoyNoti")) {
            val json = NXPJsonUtil.toJsonString(messageData)
            // In the foreground the raw data JSON goes only to the NPAccount Unity object and no
            // system notification is posted.
            if (NXApplicationUtil.isRunningForeground(context)) {
                NUIUnity.unitySendMessage("NPAccount", "OnMessageReceived", json)
                return
            }
            // Falls back to the message key so the notification has text, e.g. a payload with
            // message Hi and no body gets body Hi.
            if (remoteMessageBundle.getString("body", "").isNullOrEmpty()) {
                remoteMessageBundle.putString("body", remoteMessageBundle.getString("message", ""))
            }
            // Uses the four-argument overload, so this path skips NUIPush.onPushReceive and the
            // foreground rules and always posts.
            notifyNotification(context = context, message = NUINotificationMessage.from(context, remoteMessageBundle), bundle = remoteMessageBundle, isRemotePush = true)
        }
    }

    /**
     * Reports the push to NUIPush first in every case, then decides who shows it from whether the
     * app is in the foreground and whether it runs inside the engine.
     */
    fun notifyNotification(context: Context, message: NUINotificationMessage, bundle: Bundle, activityDetectionInfo: NUIActivityDetectionLogInfo, isRemotePush: Boolean) {
        NUIPush.getInstance().onPushReceive(context, message, activityDetectionInfo)

        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.PUSH, "Received message on foreground.")
            // 포어그라운드 상태에서 Engine 으로부터 온 경우
            if (NXPEngine.isEngine()) {
                ToyLog.d(Push.PUSH, "Engine received notification. message is $bundle")
                // The engine implementation forwards the payload and posts a system notification
                // itself only when forced, foreground-flagged, or when forwarding throws.
                fcmInterface.notifyNotification(context, message, bundle)
            }
            // 포어그라운드 상태에서 Native App 으로부터 온 경우
            else {
                ToyLog.d(Push.PUSH, "Native App received notification.")
                // A native app in the foreground shows nothing unless the push has isForeground 1
                // or isForce set.
                if ("1" == message.isForeground || message.isForce) {
                    notifyNotification(context, message, bundle, isRemotePush)
                }
            }
        }
        //백그라운드 상태
        else {
            ToyLog.d(Push.PUSH, "Received notification on Background. messageData length : ${bundle.keySet().size}, messageData : $bundle")
            this.notifyNotification(context, message, bundle, isRemotePush)
        }
    }

    fun notifyNotification(context: Context, message: NUINotificationMessage, bundle: Bundle, isRemotePush: Boolean) {
        // Fire-and-forget: the caller returns before the notification is built or posted.
        CoroutineScope(Dispatchers.IO).launch {
            val builder = NUINotificationBuilder(context)
            // A null styleInfo counts as non-banner; banners get their own group, e.g. group event
            // becomes event.banner, so they are not grouped with regular notifications of that
            // group.
            if (message.styleInfo?.styleType != NUINotificationStyleInfo.StyleType.Banner) {
                builder.setGroup(message.group)
            } else {
                builder.setGroup(message.group + ".banner")
            }
            // Read from shared preferences; the same id is passed to build and to notify.
            val notificationId = NUINotificationSharedPreferenceUtils.getCurrentNotificationId(context)
            val notification = builder.build(context, message, isRemotePush, notificationId)
            NUINotificationManager.notify(context, notification, notificationId)
        }
    }

    /**
     * Delegates to the implementation chosen by fcmInterface; notify below does the same with an
     * extra log line.
     */
    override fun notifyNotification(context: Context, msg: NUINotificationMessage, extra: Bundle) {
        fcmInterface.notifyNotification(context, msg, extra)
    }

    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        fcmInterface.onLocalPush(context, bundle, message)
    }

    fun notify(context: Context, msg: NUINotificationMessage, extra: Bundle) {
        ToyLog.d(Push.PUSH, "Call Engine notifyNotification")
        fcmInterface.notifyNotification(context, msg, extra)
    }

    /**
     * Locked on the companion so two concurrent calls cannot get the same id. Trace: a push at
     * 14:05:09 gives 140509, a second one in that second gives 140510, and a push at 14:05:10 then
     * gives 140511 because 140510 is already taken; a clock value below lastAlarmTime, as after
     * midnight, resets to the clock, and 9:05:09 pads to 090509.
     */
    private fun nextAlarmId(): String = synchronized(NUIBaseFcmMessagingServiceImpl) {
        val now = NXPDateUtil.getCurrentTimeFormat("HHmmss").toInt()
        val id = if (now >= lastAlarmTime && now <= lastAlarmId) lastAlarmId + 1 else now
        lastAlarmTime = now
        lastAlarmId = id
        id.toString().padStart(6, '0')
    }

    private fun saveRemotePush(context: Context, message: NUINotificationMessage, bundle: Bundle): Boolean {
        // The id is the time of day, e.g. 14:05:09 gives "140509" and request code 140509. Later
        // pushes in the same second take the next free id.
        val uniqueAlarmId = nextAlarmId()
        var calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.HOUR_OF_DAY, 1)   // 1시간 뒤에 알람 등록

        val intent = Intent(context, NPUserActivityReceiver::class.java)
        // The same string id is the key passed to savePushInfo below, linking this alarm to the
        // saved push.
        intent.putExtra("pushId", uniqueAlarmId)

        // The numeric id is the request code, so each id gets its own PendingIntent, and with
        // FLAG_UPDATE_CURRENT an existing one with the same code has its extras replaced. Android
        // 12 and later require a mutability flag, hence FLAG_IMMUTABLE there.
        val pendingIntent = PendingIntent.getBroadcast(
                context,
                uniqueAlarmId.toInt(),
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
        )

        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Any exception returns false, which makes onMessageReceived show the push at once
        // instead.
        return try {
            // On Android 12 and later without exact-alarm permission an inexact alarm is used,
            // since setExactAndAllowWhileIdle would throw SecurityException; earlier versions
            // always use the exact call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            }
            val activityDetectionLog = NUIActivityDetectionLogInfo(
                    isActivityDetection = true,
                    serverToClientTime = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0),
                    previousActionInfo = NUIUserActivitySharedPreference(context).previousActionInfo
            )

            // Saves every bundle key, including google.message_id, storing a null string value as
            // empty.
            val originalData: Map<String, String> = buildMap {
                bundle.keySet().forEach {
                    put(it, bundle.getString(it) ?: "")
                }
            }

            ToyLog.d(Push.ACTIVITY_DETECTION_PUSH, "[$uniqueAlarmId] Saved push info : $activityDetectionLog")
            NUIUserActivitySharedPreference(context).savePushInfo(uniqueAlarmId, NUIPushInfo(message, originalData, activityDetectionLog))
            true
        } catch (e: Exception) {
            ToyLog.e(Push.ACTIVITY_DETECTION_PUSH, "Catch exception when registering an alarm. exception message is ${e.message}")
            false
        }
    }
}
