package com.callalin.platform.ui.push.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a notification button does: its action (the payload's "action" number), the url it opens or posts to, and
 * for deep links the kind of link ("actionType", sent with the click log).
 */
data class NUINotificationActionInfo(
    val action: Action = Action.NotDefined,
    val url: String = "",
    val actionType: ActionType = ActionType.NotDefined
) : Parcelable {

    enum class Action(val value: Int) {
        NotDefined(0), WebLink(1), DeepLink(2), AppLink(3), Upstream(4), AppLaunch(5);

        companion object {
            fun from(value: Int): Action = values().firstOrNull { it.value == value } ?: NotDefined
        }
    }

    enum class ActionType(val type: Int) {
        NotDefined(0), InApp(1), OutApp(2);

        companion object {
            fun from(type: Int): ActionType = values().firstOrNull { it.type == type } ?: NotDefined
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(action.value)
        dest.writeString(url)
        dest.writeInt(actionType.type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NUINotificationActionInfo> {
        override fun createFromParcel(source: Parcel): NUINotificationActionInfo =
            NUINotificationActionInfo(Action.from(source.readInt()), source.readString() ?: "", ActionType.from(source.readInt()))

        override fun newArray(size: Int): Array<NUINotificationActionInfo?> = arrayOfNulls(size)
    }
}
