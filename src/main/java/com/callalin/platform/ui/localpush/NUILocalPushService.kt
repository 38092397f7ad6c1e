/*
 * Handles scheduling commands sent as Intents to an IntentService, which runs them one at a time
 * on a worker thread. onHandleIntent reads an int command code, plus notification JSON or ids from
 * extras, and passes each item to dispatch or the cancel methods. dispatch turns the
 * notification's time into a Calendar, saves the record through GNPersistent, and registers an
 * AlarmManager broadcast to a receiver class loaded by name. Cancelling rebuilds a matching Intent
 * so the same PendingIntent is found, and keeps the stored record with its time cleared.
 */
package com.callalin.platform.ui.localpush

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.SparseArray
import com.google.gson.reflect.TypeToken
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.lang.reflect.Type
import java.util.Calendar

/**
 * 커맨드에 따라 통지를 매니저에 등록하거나 취소하고 적절한 시기에 통지를 처리하는 Service
 *
 * AlarmManager 로 **setExact** 를 기반으로 정시에 통지를 날릴 수 있도록 한다.
 */
internal class NUILocalPushService : IntentService("ToyLocalPushService") {

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) return

        // A missing command extra gives -1, which matches no branch, so the intent is ignored.
        val command = intent.getIntExtra(KEY_COMMAND, -1)
        when (command) {
            DISPATCH_COMMAND -> {
                val data: NUINotificationData? = try {
                    NXPJsonUtil.fromObject(
                        intent.getStringExtra(KEY_NOTIFICATION_DATA),
                        NUINotificationData::class.java
                    )
                } catch (e: Exception) {
                    ToyLog.d(Push.LOCAL_PUSH, "Failed to parse local push notification data : $e")
                    e.printStackTrace()
                    null
                }
                // A parse failure is logged and ends handling here without scheduling anything.
                if (data == null) return
                val isBase64Encoded =
                    intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false)
                // When the sender marked the payload as Base64, NUINotificationData.decode is
                // applied before scheduling.
                dispatch(applicationContext, if (isBase64Encoded) NUINotificationData.decode(data) else data)
            }

            DISPATCH_LIST_COMMAND -> {
                var parsedNotificationList: List<NUINotificationData>? = null
                try {
                    // The element type is passed as a Type because the List's generic argument is
                    // erased at runtime, and Gson needs it to build NUINotificationData elements.
                    val type: Type = TypeToken.getParameterized(
                        MutableList::class.java,
                        NUINotificationData::class.java
                    ).type
                    parsedNotificationList = NXPJsonUtil.fromObject<List<NUINotificationData>>(
                        intent.getStringExtra(KEY_NOTIFICIATON_DATA_LIST),
                        type
                    )
                } catch (e: Exception) {
                    ToyLog.d(
                        Push.LOCAL_PUSH,
                        "Failed to parse local push notification data list : $e"
                    )
                    e.printStackTrace()
                }
                val isBase64Encoded =
                    intent.getBooleanExtra(KEY_NOTIFICATION_BASE64_ENCODED, false)
                // If the list failed to parse, nothing is dispatched. Otherwise the single Base64
                // flag applies to every item.
                if (parsedNotificationList != null) {
                    for (notification in parsedNotificationList) {
                        dispatch(
                            applicationContext,
                            if (isBase64Encoded) NUINotificationData.decode(notification) else notification
                        )
                    }
                }
            }

            // A missing id extra gives -1, which goes through the same cancel path as any other
            // id.
            CANCEL_COMMAND -> cancel(applicationContext, intent.getIntExtra(KEY_NOTIFICATION_ID, -1))
            CANCEL_LIST_COMMAND -> {
                val ids = intent.getIntArrayExtra(KEY_NOTIFICATION_IDS)
                    ids?.forEach { cancel(applicationContext, it) }
            }

            CANCEL_ALL_COMMAND -> cancelAll(applicationContext)
        }
    }

    companion object {
        /** 서비스에게 전달할 커맨드를 명시하는 parameter 이름 */
        internal const val KEY_COMMAND = "command"

        /** 서비스에게 전달할 통지 데이터를 명시하는 parameter 이름 */
        internal const val KEY_NOTIFICATION_DATA = "notification_data"

        /** 서비스에게 전달할 통지 데이터 인덱스를 명시하는 parameter 이름 */
        internal const val KEY_NOTIFICATION_ID = "notification_id"
        internal const val KEY_NOTIFICIATON_DATA_LIST = "notification_data_list"
        internal const val KEY_NOTIFICATION_IDS = "notification_ids"
        internal const val KEY_NOTIFICATION_BASE64_ENCODED = "notification_base64_encoded"
        /**
         * Command codes that callers put under KEY_COMMAND, and onHandleIntent switches on them.
         */
        const val DISPATCH_COMMAND: Int = 0
        const val DISPATCH_LIST_COMMAND: Int = 1
        const val CANCEL_COMMAND: Int = 2
        const val CANCEL_LIST_COMMAND: Int = 3
        const val CANCEL_ALL_COMMAND: Int = 4

        fun getLocalNotifications(context: Context): SparseArray<NUINotificationData?> {
            return GNPersistent.getAll(context)
        }

        fun clearLocalNotifications(context: Context) {
            GNPersistent.deleteAll(context)
        }

        /**
         * 특정 시각에 수신한 통지를 보내도록 예약한다. 이미 설정된 통지에 대한 통지 리시버가 작동할 수 있는 조건으로 리시버를 설정한다.
         *
         * @param context [android.content.Context] 컨텍스트
         * @param data 등록할 [NUINotificationData]
         */
        fun dispatch(context: Context, data: NUINotificationData) {
            // Starts from the current moment, including milliseconds, which no branch resets.
            val calendar = Calendar.getInstance()
            var disptachData: NUINotificationData? = data
            // A pushType other than 0, 1 or 2 leaves the calendar at the current moment, so the
            // alarm is due at once.
            when (data.pushType) {
                // 지정된 시각
                0 -> {
                    calendar[Calendar.YEAR] = data.time!!.year
                    // Stored months are 1-based while Calendar months are 0-based, so 12 becomes
                    // Calendar.DECEMBER, which is 11.
                    calendar[Calendar.MONTH] = data.time!!.month - 1
                    calendar[Calendar.DAY_OF_MONTH] = data.time!!.day
                    calendar[Calendar.HOUR_OF_DAY] = data.time!!.hour
                    calendar[Calendar.MINUTE] = data.time!!.minute
                    calendar[Calendar.SECOND] = data.time!!.sec
                }

                // 현재 시각 기준 상대 시간, 절대 시각(0)으로 변환하여 저장
                1 -> {
                    // Offsets are added field by field, and Calendar carries overflow into larger
                    // fields. For example, at 10:50:00 a minute offset of 15 gives 11:05:00.
                    calendar.add(Calendar.YEAR, data.time!!.year)
                    calendar.add(Calendar.MONTH, data.time!!.month)
                    calendar.add(Calendar.DAY_OF_MONTH, data.time!!.day)
                    calendar.add(Calendar.HOUR_OF_DAY, data.time!!.hour)
                    calendar.add(Calendar.MINUTE, data.time!!.minute)
                    calendar.add(Calendar.SECOND, data.time!!.sec)
                    // The relative time is saved as an absolute record with pushType 0, so the
                    // stored entry holds the computed moment rather than the offset, with its
                    // month shifted back to 1-based.
                    disptachData = NUINotificationData(
                        data.notificationID,
                        data.title,
                        data.message,
                        data.meta,
                        NUINotificationData.NXPLocalNotificationTime(
                            calendar[Calendar.YEAR],
                            calendar[Calendar.MONTH] + 1,
                            calendar[Calendar.DAY_OF_MONTH],
                            calendar[Calendar.HOUR_OF_DAY],
                            calendar[Calendar.MINUTE],
                            calendar[Calendar.SECOND]
                        ),
                        data.confirmedNotification,
                        0
                    )
                }

                // 5초 후
                2 -> calendar.add(
                    Calendar.SECOND,
                    5
                )

                else -> {}
            }

            ToyLog.d(Push.LOCAL_PUSH, "dispatch alarm regist calendar = $calendar")

            //등록
            GNPersistent.safe(context, disptachData!!)

            val receiverCls = "kr.co.callalin.npaccount.push.NPNotificationReceiver"
            val receiver: Class<*> = Class.forName(receiverCls)

            val intent = Intent(context, receiver)
            // The id as action makes each notification's PendingIntent distinct, because extras
            // are ignored when PendingIntents are matched and the request code is always 0.
            intent.action = disptachData.notificationID.toString()
            intent.putExtra("id", disptachData.notificationID)
            val userId = NXToySessionManager.getInstance().validSession?.userId
            // An empty userId maps to 0, a missing session or userId maps to null, and anything
            // else is parsed as a number.
            val npsn: Long? = if (userId?.isEmpty() == true) {
                0L
            } else {
                userId?.toLong()
            }
            intent.putExtra("npsn", npsn)

            val sdkVersion = Build.VERSION.SDK_INT
            val pi = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                if (sdkVersion >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
            )

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            try {
                // On Android 12 and later without exact-alarm permission, an inexact alarm is used
                // that the system may defer. From Android 6 the AllowWhileIdle variant lets the
                // alarm fire during Doze, and older versions use plain setExact.
                if (sdkVersion >= Build.VERSION_CODES.S) {
                    if (am.canScheduleExactAlarms()) {
                        am.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            calendar.timeInMillis,
                            pi
                        )
                    } else {
                        am.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pi)
                    }
                } else if (sdkVersion >= Build.VERSION_CODES.M) am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pi
                )
                else am.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pi)
            } catch (e: Exception) {
                // Scheduling errors are only logged, and the record saved above remains.
                ToyLog.d(Push.LOCAL_PUSH, "AlarmManager.set() failed. error message : ${e.message}")
            }
        }
    }

    /**
     * Both cancel paths go through internalCancel, which updates the stored record and removes the
     * alarm.
     */
    fun cancel(context: Context, id: Int) {
        internalCancel(context, id)
    }

    fun cancelAll(context: Context) {
        val localPushes: SparseArray<NUINotificationData?> =
            getLocalNotifications(context)
        // Iterates only the ids currently stored, so an alarm without a stored record is not
        // cancelled here.
        val size = localPushes.size()
        for (i in 0 until size) {
            val key = localPushes.keyAt(i)
            ToyLog.d(Push.LOCAL_PUSH, "KeyAt $key")
            internalCancel(context, key)
        }
    }

    private fun internalCancel(context: Context, id: Int) {
        val push = GNPersistent.get(context, id.toString() + "")
        // The key check keeps an id with no stored entry from being written back, even if get
        // returns an object parsed from the default. A stored record is kept with a null time
        // rather than deleted.
        if (push != null && getLocalNotifications(context).indexOfKey(id) >= 0) {
            push.time = null
            GNPersistent.safe(context, push)
        }

        // 등록된 리시버 알람을 해제
        val receiverCls = "kr.co.callalin.npaccount.push.NPNotificationReceiver"
        val receiver: Class<*> = Class.forName(receiverCls)

        // This Intent must match the one built in dispatch in receiver class and action, so that
        // the system finds the same PendingIntent. Extras do not affect the match.
        val alarmIntent = Intent(context, receiver)
        alarmIntent.action = id.toString() + ""
        alarmIntent.putExtra("id", id)

        val sender: PendingIntent =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getBroadcast(context,
                    0,
                    alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            }

        // 매니저에 취소
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            // Cancelling the alarm and then the PendingIntent itself stops the pending broadcast
            // and invalidates the token.
            am.cancel(sender)
            sender.cancel()
        } catch (e: Exception) {
            ToyLog.d(Push.LOCAL_PUSH, "AlarmManager.cancel() or PendingIntent.cancel() error message : ${e.message}")
        }
    }
}
