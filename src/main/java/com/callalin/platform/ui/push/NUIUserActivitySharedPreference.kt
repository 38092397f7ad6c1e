/*
 * Keeps activity-detection settings and push records in an encrypted preference file named
 * "encryptedUserActivityInfoPref". Flags and strings are read straight from the preferences, each
 * with its own default. Every write goes through one shared editor and is committed synchronously.
 * Detection conditions are stored as a JSON array, and push records as a JSON object keyed by push
 * id. Adding or removing one push record reads the whole map, changes it and writes the whole map
 * back.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.reflect.TypeToken
import com.callalin.core.preference.NPTEncryptedSharedPreferences
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.model.NUIActivityDetectionCondition
import com.callalin.platform.ui.push.model.NUIPushInfo
import java.lang.reflect.Type

class NUIUserActivitySharedPreference private constructor(){
    /**
     * Only the public constructor sets this, so every instance has it before any property or
     * method can reach it.
     */
    private lateinit var preferences: SharedPreferences

    constructor(context: Context) : this(){
        preferences = NPTEncryptedSharedPreferences(context, "encryptedUserActivityInfoPref")
    }

    /**
     * The editor is created on the first write, after the constructor has set preferences. The
     * same editor then serves every later put and commit.
     */
    private val editor: SharedPreferences.Editor by lazy {
        preferences.edit()
    }

    var enableActivityDetection: Boolean
        get() = preferences.getBoolean("enableActivityDetection", false)
        set(value) {
            editor.putBoolean("enableActivityDetection", value).commit()
        }

    val detectionConditionList: List<NUIActivityDetectionCondition>
        get() {
            // The default is "[]", and a null result also becomes "[]", so parsing always starts
            // from a JSON array string.
            val originValues = preferences.getString("detectionConditionList", "[]") ?: "[]"
            // Malformed stored JSON is logged and read as an empty list
            val dataList = try {
                // For input such as "null", Gson returns null rather than throwing, and the elvis
                // below turns that into an empty list as well.
                NXPJsonUtil.serializeNullsGson.fromJson<ArrayList<NUIActivityDetectionCondition>>(
                    originValues,
                    object : TypeToken<ArrayList<NUIActivityDetectionCondition>>() {}.type
                )
            } catch (e: Exception) {
                ToyLog.e(
                    DefaultCategory.COMMON,
                    "NXPJsonUtil.fromObject exception $e\n originalJsonString:$originValues"
                )
                null
            } ?: listOf()
            return dataList
        }

    var grantedActivityDetection : Boolean
        get() = preferences.getBoolean("grantedActivityDetection", false)
        set(value){
            editor.putBoolean("grantedActivityDetection", value).commit()
        }

    var requestActivityDetectionResult : Boolean
        get() = preferences.getBoolean("requestActivityDetectionResult", false)
        set(value){
            editor.putBoolean("requestActivityDetectionResult", value).commit()
        }

    var previousActionInfo : String
        get() = preferences.getString("previousActionInfo", "UNKNOWN")!!
        set(value) {
            editor.putString("previousActionInfo", value).commit()
        }

    var firstTimeAskingActivityDetection : Boolean
        get() = preferences.getBoolean("firstTimeAskingActivityDetection", false)
        set(value){
            editor.putBoolean("firstTimeAskingActivityDetection", value).commit()
        }

    var notificationType : String
        get() = preferences.getString("notificationType", "ALWAYS_CHANGE_POINT")!!
        set(value) {
            editor.putString("notificationType", value).commit()
        }

    fun saveDetectionConditionList(detectionConditionList: List<NUIActivityDetectionCondition>){
        // If serialization yields null, "[]" is stored, which detectionConditionList reads back as
        // an empty list.
        val conditionListInString = NXPJsonUtil.toJsonString(detectionConditionList) ?: "[]"
        editor.putString("detectionConditionList", conditionListInString)
        editor.commit()
    }

    fun savePushInfo(pushId: String, pushInfo: NUIPushInfo){
        // The whole map is rewritten, and an existing entry with the same pushId is replaced. For
        // example, {"a":x} saved with ("a", y) becomes {"a":y}.
        val newPushValues = getPushInfoList().toMutableMap()
        newPushValues[pushId] = pushInfo
        savePushInfo(newPushValues)
    }

    fun removePushInfo(pushId: String){
        val newPushValues = getPushInfoList().toMutableMap()
        // An id that is absent leaves the map unchanged, but the map is still written back.
        newPushValues.remove(pushId)
        savePushInfo(newPushValues)
    }

    fun removeAllPushInfo(){
        // "{}" is stored rather than the key being removed, so getPushInfoList returns an empty
        // map.
        editor.putString("pushInfoList", "{}")
        editor.commit()
    }

    private fun savePushInfo(pushValues: Map<String, NUIPushInfo>){
        val pushValuesInString = NXPJsonUtil.toJsonString(pushValues) ?: "{}"
        editor.putString("pushInfoList", pushValuesInString)
        editor.commit()
    }

    fun getPushInfoList() : Map<String, NUIPushInfo> {
        // The parameterized type makes Gson build NUIPushInfo values instead of generic maps.
        val type: Type = TypeToken.getParameterized(
            Map::class.java,
            String::class.java,
            NUIPushInfo::class.java
        ).type
        val originalValues = preferences.getString("pushInfoList", "{}") ?: "{}"
        // A null parse result becomes an empty map.
        val readValue : Map<String, NUIPushInfo> = NXPJsonUtil.fromObject(originalValues, type) ?: emptyMap()
        return readValue
    }
}
