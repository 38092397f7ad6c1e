/*
 * Keeps push bookkeeping in one private SharedPreferences file: two increasing counters and a JSON
 * map of notification groups. getCurrentNotificationId and getCurrentRequestCode each return the
 * stored value and persist value + 1, so successive calls hand out 1002, 1003, … and 1, 2, ….
 * Every write goes through commit(), so it is on disk before the method returns. getGroupsInfo
 * reads back what setGroupsInfo wrote.
 */
package com.callalin.platform.ui.push

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.utils.NXPJsonUtil

object NUINotificationSharedPreferenceUtils {
    private const val NXP_NOTIFICATION_PREF_NAME = "nxp_notification_pref"
    private const val KEY_REQUEST_CODE = "request_code"
    private const val KEY_NOTIFICATION_ID = "notification_id"
    private const val KEY_NOTIFICATION_GROUP_INFO = "notification_group_info"

    fun getCurrentNotificationId(context: Context): Int {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        // On first use nothing is stored, so this returns 1002 and leaves 1003 for the next call.
        val id = pref.getInt(KEY_NOTIFICATION_ID, 1002)

        // next id
        save(context, KEY_NOTIFICATION_ID, id + 1)

        return id
    }

    fun getCurrentRequestCode(context: Context): Int {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        // The first call returns 1 and stores 2.
        val code = pref.getInt(KEY_REQUEST_CODE, 1)

        // next code
        save(context, KEY_REQUEST_CODE, code + 1)

        return code
    }

    fun setGroupsInfo(context: Context, groupInfo: MutableMap<Int, String>) {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        // Written as JSON, for example "{"1":"a"}", so that getGroupsInfo can parse it back.
        pref.edit().putString(KEY_NOTIFICATION_GROUP_INFO, Gson().toJson(groupInfo)).commit()
    }

    fun getGroupsInfo(context: Context): MutableMap<Int, String> {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        val groupInfo = pref.getString(KEY_NOTIFICATION_GROUP_INFO, "") ?: ""
        // An unset key or an empty JSON object skips parsing and yields a new empty map.
        if (groupInfo == "" || groupInfo == "{}") {
            return mutableMapOf()
        }

        val type = object : TypeToken<MutableMap<Int, String>>() {}.type
        // If parsing gives null, the caller still gets an empty mutable map rather than null.
        return NXPJsonUtil.fromObject(groupInfo, type)
            ?: mutableMapOf()
    }

    /**
     * This writes any int under any key in the same file, and the two counters above also use it
     * to advance.
     */
    fun save(context: Context, key: String?, id: Int) {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().apply {
            putInt(key, id)
            commit()
        }
    }

    /**
     * This removes the key from the same preference file, so a counter removed here restarts at
     * its default on the next read.
     */
    fun delete(context: Context, key: String?) {
        val pref = context.getSharedPreferences(NXP_NOTIFICATION_PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().apply {
            remove(key)
            commit()
        }
    }
}
