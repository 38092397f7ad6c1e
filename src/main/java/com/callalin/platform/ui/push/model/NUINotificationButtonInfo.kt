package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * One action button of a push: its place in the payload's "buttons" list, its label and its action.
 */
data class NUINotificationButtonInfo(
    val index: Int = 0,
    val name: String = "",
    val actionInfo: NUINotificationActionInfo = NUINotificationActionInfo()
) : Parcelable {

    /** The button as the upstream request and the logs read it. */
    fun asMap(): Map<String, Any> = mapOf(
        "index" to index,
        "name" to name,
        "action" to actionInfo.action.value,
        "url" to actionInfo.url,
        "actionType" to actionInfo.actionType.type
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(index)
        dest.writeString(name)
        actionInfo.writeToParcel(dest, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NUINotificationButtonInfo> {
        override fun createFromParcel(source: Parcel): NUINotificationButtonInfo =
            NUINotificationButtonInfo(source.readInt(), source.readString() ?: "", NUINotificationActionInfo.createFromParcel(source))

        override fun newArray(size: Int): Array<NUINotificationButtonInfo?> = arrayOfNulls(size)

        /** A payload button: {"name", "action", "url", "actionType"}. */
        internal fun from(index: Int, json: JSONObject): NUINotificationButtonInfo = NUINotificationButtonInfo(
            index,
            json.optString("name"),
            NUINotificationActionInfo(
                NUINotificationActionInfo.Action.from(json.optInt("action")),
                json.optString("url"),
                NUINotificationActionInfo.ActionType.from(json.optInt("actionType"))
            )
        )
    }
}
