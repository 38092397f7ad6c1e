/*
 * Restores scheduled local notifications by reading every entry in the "NotificationData"
 * preferences, parsing each JSON value into NUINotificationData, and registering an AlarmManager
 * alarm for it. Entries that are already confirmed or have no time are deleted. Entries that fail
 * to parse are skipped but left stored. Each alarm targets a receiver class looked up by name, and
 * the preference key becomes the intent action.
 */
package com.callalin.platform.ui.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * Local push 알림 예약 정보를 복원합니다.
 */
class NUINotificationRestore {
    fun onReceive(context: Context, intent: Intent) {
        val pref = context.getSharedPreferences("NotificationData", Context.MODE_PRIVATE)
        val allEntry = pref.all
        val entrySet: Set<String> = allEntry.keys
        for (shared in entrySet) {
            // If the key has no value, "{}" is parsed instead.
            val notiJson = pref.getString(shared, "{}")
            var notiData: NUINotificationData? = null
            try {
                // A parse failure moves on to the next key without removing the stored entry.
                notiData = NXPJsonUtil.fromObject(notiJson, NUINotificationData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                continue
            }
            ToyLog.d(Push.LOCAL_PUSH, "Restore local notification $notiJson")

            // 데이터 만료처리
            if (notiData != null && notiData.confirmedNotification) {
                ToyLog.d(Push.LOCAL_PUSH, "already confirmed alarm : $shared / Remove data.")
                // commit() writes the removal synchronously before the next key is handled.
                pref.edit().remove(shared).commit()
                continue
            }

            // 유효성 검사
            if (notiData == null || notiData.time == null) {
                ToyLog.d(Push.LOCAL_PUSH, "time dosen't exist : $shared / Remove data.")
                pref.edit().remove(shared).commit()
                continue
            }
            val time = notiData.time!!
            // The trigger moment depends on both the stored time and the push type.
            val cal = time.getCalendarTime(notiData.pushType)
            ToyLog.d(Push.LOCAL_PUSH, "dispatch alarm regist calendar = $cal")
            val clazz =
                Class.forName("kr.co.callalin.npaccount.push.NPNotificationReceiver")
            val alarmIntent = Intent(context, clazz)
            // Using the preference key as the action makes each key's intent distinct, even though
            // every PendingIntent uses request code 0. For the same key, FLAG_UPDATE_CURRENT
            // replaces the extras of the existing one.
            alarmIntent.action = shared
            alarmIntent.putExtra("id", notiData.notificationID)
            var notiFlags = PendingIntent.FLAG_UPDATE_CURRENT
            // From Android 12 on, a PendingIntent must declare its mutability.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                notiFlags = notiFlags or PendingIntent.FLAG_IMMUTABLE
            }
            val pi = PendingIntent.getBroadcast(context, 0, alarmIntent, notiFlags)
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    if (am.canScheduleExactAlarms()) {
                        am.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            cal.timeInMillis,
                            pi
                        )
                    } else {
                        // Without exact-alarm permission, this indexed assignment calls
                        // AlarmManager.set(type, time, pi), which schedules an inexact alarm.
                        am[AlarmManager.RTC_WAKEUP, cal.timeInMillis] = pi
                    }
                } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    // setExactAndAllowWhileIdle only exists from API 23, so older devices use
                    // setExact.
                    am.setExact(AlarmManager.RTC_WAKEUP, cal.timeInMillis, pi)
                } else {
                    am.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        cal.timeInMillis,
                        pi
                    )
                }
            } catch (e: Exception) {
                // A scheduling failure is only logged, and the entry stays stored.
                ToyLog.d(Push.LOCAL_PUSH, "AlarmManager.set() failed. error message : ${e.message}")
            }
        }
    }
}
