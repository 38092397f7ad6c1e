package com.callalin.platform.ui.localpush

import android.util.Base64
import java.util.Calendar

/**
 * A local push as the game schedules it (NUILocalPushService's "notification_data" JSON) and as GNPersistent
 * stores it. pushType 0: at the given date and time; 1: after the given span; 2: in five seconds. A cancelled
 * push keeps its record with no time; a shown one is marked confirmed.
 */
data class NUINotificationData(
    val notificationID: Int = 0,
    val title: String? = null,
    val message: String? = null,
    val meta: String? = null,
    var time: NXPLocalNotificationTime? = null,
    var confirmedNotification: Boolean = false,
    val pushType: Int = 0
) {
    data class NXPLocalNotificationTime(
        val year: Int = 0,
        val month: Int = 0,
        val day: Int = 0,
        val hour: Int = 0,
        val minute: Int = 0,
        val sec: Int = 0
    ) {
        /** The moment the push is due: the date itself for pushType 0 (month 1-12), else from now on. */
        fun getCalendarTime(pushType: Int): Calendar {
            val calendar = Calendar.getInstance()
            if (pushType == 0) {
                calendar.set(year, month - 1, day, hour, minute, sec)
            } else {
                calendar.add(Calendar.YEAR, year)
                calendar.add(Calendar.MONTH, month)
                calendar.add(Calendar.DAY_OF_MONTH, day)
                calendar.add(Calendar.HOUR_OF_DAY, hour)
                calendar.add(Calendar.MINUTE, minute)
                calendar.add(Calendar.SECOND, sec)
            }
            return calendar
        }
    }

    companion object {
        /** The game may send title, message and meta Base64-encoded (UTF-8); this gives them back as text. */
        fun decode(data: NUINotificationData): NUINotificationData = data.copy(
            title = data.title?.let { decodeText(it) },
            message = data.message?.let { decodeText(it) },
            meta = data.meta?.let { decodeText(it) }
        )

        private fun decodeText(text: String): String = String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)
    }
}
