package com.callalin.platform.ui.push

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The options class of push menu.
 *
 * @property title This is the text displayed on the title bar.
 * @property pushLabelName This is the name displayed on the label of the push switch.
 * @property smsLabelName This is the name displayed on the label of the SMS switch.
 * @property nightPushLabelName This is the name displayed on the label of the night push switch.
 * @property emailLabelName This is the name displayed on the label of the email switch.
 */
@Parcelize
data class NUIPushMenuOption @JvmOverloads constructor(
    val title: String? = "",
    val pushLabelName: String? = "",
    val smsLabelName: String? = "",
    val nightPushLabelName: String?  = "",
    val emailLabelName: String?  = ""
) : Parcelable
