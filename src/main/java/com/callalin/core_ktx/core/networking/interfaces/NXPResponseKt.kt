/*
 * Normalises an error payload by renaming the keys named in the rule to errorCode, errorText and
 * errorDetail, keeping their values, and then reserialising the object.
 */
package com.callalin.core_ktx.core.networking.interfaces

import org.json.JSONException
import org.json.JSONObject

/**
 * Throws JSONException if originalJson is not a JSON object. An existing canonical key is
 * overwritten; for example, {"code":5} with alternateErrorCodeName "code" becomes {"errorCode":5}.
 * If an alternate key is absent, that step leaves the object unchanged.
 */
@Throws(JSONException::class)
fun convertCustomDeserializeFieldIfNeeded(originalJson: String, deserializeRule: NXPCustomDeserializeField): String {
    val jsonObject = JSONObject(originalJson)
    if (jsonObject.has(deserializeRule.alternateErrorCodeName)) {
        val errorCode = jsonObject.get(deserializeRule.alternateErrorCodeName)
        jsonObject.remove(deserializeRule.alternateErrorCodeName)
        jsonObject.put("errorCode", errorCode)
    }

    if (jsonObject.has(deserializeRule.alternateErrorTextName)) {
        val errorText = jsonObject.get(deserializeRule.alternateErrorTextName)
        jsonObject.remove(deserializeRule.alternateErrorTextName)
        jsonObject.put("errorText", errorText)
    }

    if (jsonObject.has(deserializeRule.alternateErrorDetailName)) {
        val errorDetail = jsonObject.get(deserializeRule.alternateErrorDetailName)
        jsonObject.remove(deserializeRule.alternateErrorDetailName)
        jsonObject.put("errorDetail", errorDetail)
    }

    return jsonObject.toString()
}
