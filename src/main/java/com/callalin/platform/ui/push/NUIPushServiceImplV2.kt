/*
 * Handles push notifications: it reports receive and click events through NXPPush, registers a
 * push token with the server, and remembers the conditions of the last successful registration so
 * a later check can skip registering again. On success, registerPush stores pushToken, locale,
 * country, a timestamp and a SHA-512 hash of npToken through NXToyCommonPreferenceController. On
 * failure it removes them. hasCache compares those stored values with the current ones. Receive
 * handling always sends a detailed log first, then sends an ack only for a non-empty pushId.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.util.NXByteUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.interfaces.NUIPushService
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.HashMap

internal class NUIPushServiceImplV2: NUIPushService {

    companion object {
        private const val MESSAGE_ID = "google.message_id"
        private const val PUSH_ID = "pushId"
    }

    /**
     * Read once in init, so a later locale or country change is not seen by this instance.
     * hasCache then reports a mismatch against values saved under the new settings.
     */
    private val locale: String
    private val country: String

    init {
        locale = NUILocaleManager.locale.localeCode
        country = NUILocaleManager.country.countryCode
    }

    /**
     * Returns "" for a null bundle or a missing key, so callers only need a length check.
     */
    private fun parseMessageId(bundle: Bundle?): String {
        return if( bundle != null ) bundle.getString(MESSAGE_ID, "") else ""
    }

    private fun parsePushId(intent: Bundle?): String {
        return if( intent != null ) intent.getString(PUSH_ID, "") else ""
    }

    /**
     * A null npToken is hashed the same as an empty one, so hasCache cannot tell them apart. The
     * timestamp saved here is what hasCache measures age against.
     */
    private fun savePushRegistrationConditionalValues(pushToken: String, npToken: String?) {
        val hashMap = HashMap<String, String>()
        val nexonPlatformTokenHash = NXCrypto.sha512( NXByteUtil.charArrayToBytes((npToken ?: "").toCharArray()) )
        hashMap["pushToken"] = pushToken
        hashMap["locale"] = locale
        hashMap["country"] = country
        hashMap["timeStamp"] = System.currentTimeMillis().toString()
        hashMap["npToken"] = nexonPlatformTokenHash

        NXToyCommonPreferenceController.getInstance().setPushRegistrationConditionalValues(hashMap)
    }

    /**
     * Optional text fields are added only when non-empty, so a null field and an empty field both
     * leave the key out of the log.
     */
    private fun sendPushReceiveLog(message: NUINotificationMessage, activityDetectionInfo: NUIActivityDetectionLogInfo) {
        val logMap = mutableMapOf<String, Any>()
        logMap["pushlogtype"] = "0"         //fix value
        // When styleInfo or styleType is null, toString turns the missing value into the text
        // "null", which is then sent.
        logMap["contenttype"] = (message.styleInfo?.styleType?.type)?.let {
            it
        }.toString()
        // Elvis binds tighter than >, so this reads as (length ?: 0) > 0 and a null field counts
        // as length 0.
        if (message.svcId?.length ?: 0 > 0) {
            logMap["toyserviceid"] = message.svcId!!
        }

        if (message.pushId?.length ?: 0 > 0) {
            logMap["pushid"] = message.pushId!!
        }
        if (message.metaString?.length ?: 0 > 0) {
            logMap["meta"] = message.metaString!!
        }

        if (message.body?.length ?: 0 > 0) {
            logMap["body"] = message.body!!
        }

        if (message.subject?.length ?: 0 > 0) {
            logMap["subject"] = message.subject!!
        }

        if (message.bigContentText?.length ?: 0 > 0) {
            logMap["bigcontenttext"] = message.bigContentText!!
        }

        if (message.bigContentTitle?.length ?: 0 > 0) {
            logMap["bigcontenttitle"] = message.bigContentTitle!!
        }

        if (message.url?.length ?: 0 > 0) {
            logMap["contenturl"] = message.url!!
        }

        if (message.sound?.length ?: 0 > 0) {
            logMap["push_sound"] = message.sound!!
        }

        if ( message.iconUrl?.length ?: 0 > 0) {
            logMap["iconurl"] = message.iconUrl!!
        }

        if ( message.console?.length ?: 0 > 0) {
            logMap["console"] = message.console!!
        }
        if (message.bigPictureImageInfo?.imgUrl?.length ?: 0 > 0) {
            logMap["thumbnail"] = message.bigPictureImageInfo?.imgUrl!!
        }

        // abgroup is sent as an Int, not text, and only when isDigitsOnly returns true. Otherwise
        // the key is absent.
        if (message.abGroup?.isDigitsOnly() == true) {
            message.abGroup?.toInt()?.let { logMap["abgroup"] = it }
        }

        if (message.pushSourceType?.length ?: 0 > 0) {
            logMap["pushsourcetype"] = message.pushSourceType!!
        }

        logMap["localpushflag"] = "0"

        // These flags are sent as the integers 1 or 0, while pushlogtype and localpushflag are the
        // string "0".
        logMap["isactivitydetection"] = if (activityDetectionInfo.isActivityDetection) 1 else 0
        logMap["servertoclienttime"] = activityDetectionInfo.serverToClientTime
        logMap["notificationtime"] = activityDetectionInfo.notificationTime
        logMap["notificationactioninfo"] = activityDetectionInfo.actionInfo
        logMap["ispushtimeout"] = if (activityDetectionInfo.isPushTimeout) 1 else 0

        // second parameter is left at its default value
        NXPPush.sendPushLog( logMap.toMap(), message = message.asMap() )
    }

    /**
     * The click ack is sent only for a non-empty pushId. messageId is "" when the bundle lacks
     * google.message_id.
     */
    override fun handlePushClickEvent(context: Context, bundle: Bundle) {
        val pushId = parsePushId(bundle)
        val messageId = parseMessageId(bundle)
        if( pushId.length > 0 ) {
            NXPPush.sendClickEventAck(pushId, messageId)
        }
    }

    /**
     * The receive log goes out for every message, even when no ack follows.
     */
    override fun handlePushReceiveEvent(context: Context, message: NUINotificationMessage, activityDetectionInfo: NUIActivityDetectionLogInfo) {
        sendPushReceiveLog(message, activityDetectionInfo)

        message.pushId?.let {
            if( it.length > 0 ) {
                NXPPush.sendAck( message.asMap() )
            }
        }
    }

    /**
     * Returns true only when saved values exist, every stored field matches the current one, and
     * less than one whole day has passed. For example, a save made 30 hours ago gives 108,000,000
     * / 86,400,000 = 1 day, so the result is false. A save made 23 hours ago gives 0 days.
     */
    override fun hasCache(
        context: Context,
        pushToken: String,
        currentNpToken: String?
    ): Boolean {
        val hashMap = NXToyCommonPreferenceController.getInstance().getPushRegistrationConditionalValues()
        if (hashMap.isEmpty()) return false

        var status = true
        // A missing timeStamp makes the !! throw, and non-numeric text makes toLong throw. Both
        // are caught here and give false. Math.abs makes a timestamp in the future count by its
        // distance as well.
        try {
            val hashNpToken = hashMap.get("npToken")
            val currentnpToken = NXCrypto.sha512(NXByteUtil.charArrayToBytes((currentNpToken ?: "").toCharArray()))
            val startTimeMilliSecond = hashMap.get("timeStamp")!!.toLong()
            // whole days elapsed since the registration was saved
            val days = Math.abs(System.currentTimeMillis() - startTimeMilliSecond) / (1000 * 60 * 60 * 24)
            if (pushToken != hashMap.get("pushToken") ||
                currentnpToken != hashNpToken ||
                locale != hashMap.get("locale") ||
                country != hashMap.get("country") ||
                days >= 1 ) {

                status = false
            }
        } catch (e: Exception) {
            ToyLog.e(Push.PUSH, "hasCache exception occurred:$e")
            status = false
        }

        return status
    }

    /**
     * npListener receives NUIError(0, "") on success, or the server's code and text on failure.
     */
    override fun registerPush(context: Context, pushToken: String, npToken: String?, npListener: ((NUIError) -> Unit)?) {
        NXPPush.registerPush(
            pushToken,
            npToken,
            object : NXPNetworkCallback<NXPEmptyResponse> {
                override fun onSuccess(response: NXPEmptyResponse) {
                    savePushRegistrationConditionalValues(pushToken, npToken)
                    npListener?.let { it(NUIError(0, "")) }
                }

                override fun onFailure(nxpError: NXPError) {
                    ToyLog.d(Push.PUSH, "RegisterPush request was failed. \n" + nxpError.toJsonString() )
                    // On a DuplicatedToken error, deleteInstanceId(true) runs before the saved
                    // values are removed. Every failure clears them, so the next hasCache returns
                    // false.
                    if (nxpError.errorCode == NUIPushErrorCode.DuplicatedToken.value) {
                        NUIFcmUtil.deleteInstanceId( true )
                    }
                    NXToyCommonPreferenceController.getInstance().removePushRegistrationConditionalValues()
                    npListener?.let { it(NUIError(nxpError.errorCode, nxpError.errorText ?: "" )) }
                }
            })
    }

}
