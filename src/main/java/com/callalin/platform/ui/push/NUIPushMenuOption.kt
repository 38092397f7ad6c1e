package com.callalin.platform.ui.push

import android.os.Parcel
import android.os.Parcelable

/**
 * The options class of push menu.
 *
 * @property title This is the text displayed on the title bar.
 * @property pushLabelName This is the name displayed on the label of the push switch.
 * @property smsLabelName This is the name displayed on the label of the SMS switch.
 * @property nightPushLabelName This is the name displayed on the label of the night push switch.
 * @property emailLabelName This is the name displayed on the label of the email switch.
 */
data class NUIPushMenuOption @JvmOverloads constructor(
    val title: String? = "",
    val pushLabelName: String? = "",
    val smsLabelName: String? = "",
    val nightPushLabelName: String?  = "",
    val emailLabelName: String?  = ""
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(pushLabelName)
        dest.writeString(smsLabelName)
        dest.writeString(nightPushLabelName)
        dest.writeString(emailLabelName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NUIPushMenuOption> {
        override fun createFromParcel(source: Parcel): NUIPushMenuOption = NUIPushMenuOption(
            source.readString(), source.readString(), source.readString(), source.readString(), source.readString()
        )

        override fun newArray(size: Int): Array<NUIPushMenuOption?> = arrayOfNulls(size)
    }
}
