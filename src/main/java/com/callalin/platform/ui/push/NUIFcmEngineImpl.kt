/*
 * Forwards notifications to the engine side through NUIUnity and NUIUnreal, and falls back to the
 * service's system notification when forwarding throws or when the push asks to be shown. For
 * remote pushes it rewrites originalJson so the extension field becomes a nested object before
 * sending it. Local pushes send the engine JSON with an isLocalPush flag while in the foreground
 * and post a system notification otherwise.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.toJsonForEngine
import org.json.JSONObject

class NUIFcmEngineImpl constructor(val service: NUIBaseFcmMessagingServiceImpl) : FcmInterface {

    override fun notifyNotification(context: Context, message: NUINotificationMessage, extra: Bundle) {
        ToyLog.d(Push.LOCAL_PUSH, "Notification : Engine notifyNotification")
        val isForce = message.isForce
        try {
            ToyLog.d(Push.LOCAL_PUSH, "Notify Engine sendMessage")
            // A string extension such as {"a":1} held as text becomes a nested object, and the
            // rewritten JSON is stored back on the message; invalid JSON there throws and lands in
            // the fallback below.
            val json = JSONObject(message.originalJson)
            if (json.has("extension")) {
                val newJson = json.optString("extension", "{}")
                json.remove("extension")
                json.put("extension", JSONObject(newJson))
            }
            message.originalJson = json.toString()
            NUIUnity.unitySendMessage("NPAccount", "OnReceiveNotification", message.originalJson)
            val jsonString = message.toJsonForEngine().toString()
            NUIUnreal.forwardNotification(jsonString)
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
            // Skips forced or foreground-flagged pushes because the check after the try posts
            // those, so at most one system notification results.
            if (!isForce && "1" != message.isForeground) {
                service.notifyNotification(context, message, extra, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!isForce && "1" != message.isForeground) {
                service.notifyNotification(context, message, extra, true)
            }
        }

        if ("1" == message.isForeground || isForce) {
            service.notifyNotification(context, message, extra, true)
        }
    }

    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        ToyLog.d(Push.LOCAL_PUSH, "Received local notification on Engine onLocalPush")
        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.LOCAL_PUSH, "Received local notification on foreground at Engine.")
            val json = message.toJsonForEngine()
            json.put("isLocalPush", true)
            val msg = json.toString()
            NUIUnity.unitySendMessage("NPAccount", "OnReceiveNotification", msg)
            NUIUnreal.forwardNotification(msg)
        } else {
            // Background local pushes become system notifications with isRemotePush false.
            service.notifyNotification(context, message, bundle, false)
        }
    }

}
