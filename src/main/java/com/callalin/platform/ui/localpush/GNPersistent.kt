/*
 * Keeps local notification records in a private SharedPreferences file, one JSON string per
 * notification keyed by its id as a decimal string, and keeps one receiver class name in a
 * preferences file of its own. Every write commits synchronously. Records go through NXPJsonUtil
 * in both directions, and a parse failure is printed and yields null instead of propagating.
 */
package com.callalin.platform.ui.localpush

import android.content.Context
import android.util.SparseArray
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil

object GNPersistent {
    private const val NOTIFICATION_DATA_PREF_NAME = "NotificationData"
    private const val RECV_CLASS_NAME = "RECV_CLASS_NAME"

    fun saveReceiveClassName(context : Context, className : String?) {
        // The class name is stored in a separate preferences file, so deleteAll on the
        // notification file leaves it in place.
        val pref = context.getSharedPreferences(RECV_CLASS_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString(RECV_CLASS_NAME, className)
        editor.commit()
    }

    fun loadReceiveClassName(context : Context) : String {
        val pref = context.getSharedPreferences(RECV_CLASS_NAME, Context.MODE_PRIVATE)
        // A missing key falls back to the given default, so the assertion does not fail when
        // nothing was saved.
        return pref.getString(RECV_CLASS_NAME, "")!!
    }

    fun safe(context: Context, data: NUINotificationData) {
        val pref = context.getSharedPreferences(NOTIFICATION_DATA_PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // Saving the same notificationID again overwrites the earlier record, so each id holds at
        // most one entry.
        editor.putString(data.notificationID.toString() + "", NXPJsonUtil.toJsonString(data))
        editor.commit()
    }

    fun delete(context: Context, id: Int) {
        val pref =
            context.getSharedPreferences(NOTIFICATION_DATA_PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.remove(id.toString() + "")
        editor.commit()
    }

    fun deleteAll(context: Context) {
        val pref =
            context.getSharedPreferences(NOTIFICATION_DATA_PREF_NAME, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.clear()
        editor.commit()
    }

    fun getAll(context: Context): SparseArray<NUINotificationData?> {
        val pref = context.getSharedPreferences(
            NOTIFICATION_DATA_PREF_NAME,
            Context.MODE_PRIVATE
        )
        val result: SparseArray<NUINotificationData?> = SparseArray<NUINotificationData?>()
        // Every key in the file is visited, for example keys "3" and "7" give a SparseArray with
        // keys 3 and 7.
        val keys: MutableSet<String> = pref.getAll().keys
        for (alaramId in keys) {
            ToyLog.d(Push.PUSH, "AlarmId $alaramId")
            var alarmSettings: NUINotificationData? = null
            try {
                alarmSettings = NXPJsonUtil.fromObject(
                    pref.getString(
                        alaramId,
                        "{}"
                    ), NUINotificationData::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // An entry that failed to parse is still put under its id with a null value, so the id
            // stays visible to callers.
            result.put(alaramId.toInt(), alarmSettings)
        }
        return result
    }

    /**
     * Declared as an operator, so it can be called as GNPersistent[context, id], with the id
     * written the same way safe writes its keys.
     */
    operator fun get(context: Context, Id: String): NUINotificationData? {
        val pref = context.getSharedPreferences(
            NOTIFICATION_DATA_PREF_NAME,
            Context.MODE_PRIVATE
        )
        var alarmSettings: NUINotificationData? = null
        try {
            ToyLog.d(
                Push.PUSH,
                "get NXPNotificationData. ID:$Id, alarmSettings: " + pref.getString(
                    Id,
                    "{}"
                )
            )
            // An id with no stored entry is parsed from the "{}" default rather than returned as
            // null directly.
            alarmSettings =
                NXPJsonUtil.fromObject(pref.getString(Id, "{}"), NUINotificationData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return alarmSettings
    }
}
