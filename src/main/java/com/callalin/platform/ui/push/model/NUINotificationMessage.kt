package com.callalin.platform.ui.push.model

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * A push as the SDK shows and logs it, read from the message's data (remote) or built from a scheduled local push.
 * Travels in intents as a Parcelable and in job extras as JSON; the field names are the names the push server's
 * data uses, which is also how asMap hands the message to the ack, log and upstream requests.
 */
class NUINotificationMessage : Parcelable {

    var pushId: String? = null
    var messageId: String? = null
    var svcId: String? = null
    var npsn: String? = null
    var udid: String? = null
    var countryCode: String? = null
    var token: String? = null
    var timestamp: String? = null
    var utc: String? = null
    var metaString: String? = null
    var body: String? = null
    var subject: String? = null
    var bigContentText: String? = null
    var bigContentTitle: String? = null
    var url: String? = null
    var sound: String? = null
    var iconUrl: String? = null
    var iconResource: Int = 0
    var color: Int = 0
    var console: String? = null
    var group: String = DEFAULT_GROUP
    var abGroup: String? = null
    var pushSourceType: String? = null
    var useActivity: String? = null
    var isForeground: String? = null
    var isForce: Boolean = false
    var isLocalPush: Boolean = false
    var originalJson: String = "{}"
    var styleInfo: NUINotificationStyleInfo? = NUINotificationStyleInfo()
    val bigPictureImageInfo: BigPictureImageInfo?
    var buttonInfoList: List<NUINotificationButtonInfo>? = null
    var videoUrlType: NUINotificationVideoUrlType? = null

    constructor(bigPictureImageInfo: BigPictureImageInfo? = null) {
        this.bigPictureImageInfo = bigPictureImageInfo
    }

    /** The image of Image, Video and Banner pushes (the data's "thumbnail"). */
    data class BigPictureImageInfo(val imgUrl: String = "")

    enum class NUINotificationVideoUrlType { Normal, Youtube }

    /** The message's fields that are set, under their data names. */
    fun asMap(): Map<String, Any> {
        val map = linkedMapOf<String, Any>()
        fun put(key: String, value: Any?) { if (value != null) map[key] = value }
        put("pushId", pushId); put("google.message_id", messageId); put("svcId", svcId); put("npsn", npsn)
        put("udid", udid); put("countryCode", countryCode); put("token", token); put("timestamp", timestamp)
        put("utc", utc); put("metaString", metaString); put("body", body); put("subject", subject)
        put("bigContentText", bigContentText); put("bigContentTitle", bigContentTitle); put("url", url)
        put("sound", sound); put("iconUrl", iconUrl); put("console", console); put("group", group)
        put("abGroup", abGroup); put("pushSourceType", pushSourceType)
        put("contentType", styleInfo?.styleType?.type)
        put("thumbnail", bigPictureImageInfo?.imgUrl)
        return map
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(NXPJsonUtil.toJsonString(this))
    }

    override fun describeContents(): Int = 0

    companion object {
        const val DEFAULT_GROUP = "toy_push_group"

        @JvmField
        val CREATOR = object : Parcelable.Creator<NUINotificationMessage> {
            override fun createFromParcel(source: Parcel): NUINotificationMessage =
                NXPJsonUtil.fromObject(source.readString(), NUINotificationMessage::class.java) ?: NUINotificationMessage()

            override fun newArray(size: Int): Array<NUINotificationMessage?> = arrayOfNulls(size)
        }

        /**
         * Reads a message from the push's data. Flags are "1" or "true"; "color" is a colour string ("#RRGGBB");
         * "buttons" a JSON list of {name, action, url, actionType}; the small icon is the app's icon.
         */
        fun from(context: Context, bundle: Bundle): NUINotificationMessage {
            val thumbnail = bundle.getString("thumbnail")
            return NUINotificationMessage(if (thumbnail.isNullOrEmpty()) null else BigPictureImageInfo(thumbnail)).apply {
                pushId = bundle.getString("pushId")
                messageId = bundle.getString("google.message_id")
                svcId = bundle.getString("svcId")
                npsn = bundle.getString("npsn")
                udid = bundle.getString("udid")
                countryCode = bundle.getString("countryCode")
                token = bundle.getString("token")
                timestamp = bundle.getString("timestamp")
                utc = bundle.getString("utc")
                metaString = bundle.getString("meta")
                body = bundle.getString("body")
                subject = bundle.getString("subject")
                bigContentText = bundle.getString("bigContentText")
                bigContentTitle = bundle.getString("bigContentTitle")
                url = bundle.getString("url")
                sound = bundle.getString("sound")
                iconUrl = bundle.getString("iconUrl")
                console = bundle.getString("console")
                bundle.getString("group")?.takeIf { it.isNotEmpty() }?.let { group = it }
                abGroup = bundle.getString("abGroup")
                pushSourceType = bundle.getString("pushSourceType")
                useActivity = bundle.getString("useActivity")
                isForeground = bundle.getString("isForeground")
                isForce = bundle.getString("isForce").let { it == "1" || it == "true" }
                styleInfo = NUINotificationStyleInfo(NUINotificationStyleInfo.StyleType.from(bundle.getString("contentType")))
                iconResource = context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.sym_def_app_icon
                color = try { bundle.getString("color")?.let { Color.parseColor(it) } ?: 0 } catch (e: IllegalArgumentException) { 0 }
                buttonInfoList = bundle.getString("buttons")?.let { text ->
                    try {
                        val array = JSONArray(text)
                        (0 until array.length()).map { NUINotificationButtonInfo.from(it, array.getJSONObject(it)) }
                    } catch (e: Exception) {
                        null
                    }
                }
                url?.let { videoUrlType = if (it.contains("youtu")) NUINotificationVideoUrlType.Youtube else NUINotificationVideoUrlType.Normal }
            }
        }
    }
}

/** The message as an engine (Unity, Unreal) reads it: its fields and whether it is a local push. */
fun NUINotificationMessage.toJsonForEngine(): JSONObject {
    val json = JSONObject()
    asMap().forEach { (key, value) -> json.put(key, value) }
    json.put("isLocalPush", isLocalPush)
    return json
}
