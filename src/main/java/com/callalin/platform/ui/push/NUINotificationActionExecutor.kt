/*
 * Turns a tapped notification button into an effect and, separately, reports the tap. handleAction
 * switches on the button's action and hands off to one private handler, which either starts an
 * activity from the stored context through NUINotificationIntentBuilder or passes the button and
 * message maps to NXPPush.sendUpstream. sendActionClickLog flattens the message and button into a
 * key-value map and sends it with NXPPush.sendPushLog; neither public method calls the other.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.content.Intent

import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.push.NXPPush
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationActionInfo.Action
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUINotificationActionExecutor(val context: Context) {

    /**
     * If getLaunchingIntent yields null, nothing starts. FLAG_ACTIVITY_NEW_TASK is needed because
     * the context need not be an activity, and starting an activity from a non-activity context
     * without it throws. The same flag is set on the link handlers below.
     */
    private fun handleAppLaunchAction(message: NUINotificationMessage) {
        NUINotificationIntentBuilder().getLaunchingIntent(context)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            NUINotificationIntentBuilder().setNotificationMessageBundleExtra(it, message)
            NUINotificationIntentBuilder().setClickInformationBundleExtra(it, message, true)
            context.startActivity(it)
        }
    }

    private fun handleAppLinkAction(actionInfo: NUINotificationActionInfo) {
        NUINotificationIntentBuilder().getOpenAppIntent(actionInfo.url).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    private fun handleDeepLinkAction(actionInfo: NUINotificationActionInfo) {
        NUINotificationIntentBuilder().getOpenAppIntent(actionInfo.url).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    private fun handleUpstreamAction(message: NUINotificationMessage, buttonInfo: NUINotificationButtonInfo) {
        NXPPush.sendUpstream(buttonInfo.actionInfo.url, buttonInfo.asMap(), message.asMap())
    }

    private fun handleWebLinkAction(actionInfo: NUINotificationActionInfo) {
        NUINotificationIntentBuilder().getOpenWebIntent(actionInfo.url).also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    /**
     * NotDefined does nothing, so such a button neither opens anything nor reaches NXPPush.
     */
    fun handleAction(message: NUINotificationMessage, buttonInfo: NUINotificationButtonInfo) {
        when (buttonInfo.actionInfo.action) {
            Action.DeepLink -> handleDeepLinkAction(buttonInfo.actionInfo)
            Action.WebLink -> handleWebLinkAction(buttonInfo.actionInfo)
            Action.AppLink -> handleAppLinkAction(buttonInfo.actionInfo)
            Action.Upstream -> handleUpstreamAction(message, buttonInfo)
            Action.AppLaunch -> handleAppLaunchAction(message)
            Action.NotDefined -> {}
        }
    }

    /**
     * Optional message fields enter the log only when non-null and non-empty, so absent values are
     * left out rather than sent blank. The fixed string entries are always set.
     */
    fun sendActionClickLog(
        message: NUINotificationMessage,
        buttonInfo: NUINotificationButtonInfo
    ) {
        mutableMapOf<String, Any?>().also {
            it["pushlogtype"] = "1"
            if (!message.svcId.isNullOrEmpty()) {
                it["toyserviceid"] = message.svcId
            }
            if (!message.pushId.isNullOrEmpty()) {
                it["pushid"] = message.pushId
            }
            if (!message.metaString.isNullOrEmpty()) {
                it["meta"] = message.metaString
            }
            if (!message.body.isNullOrEmpty()) {
                it["body"] = message.body
            }
            if (!message.subject.isNullOrEmpty()) {
                it["subject"] = message.subject
            }
            if (!message.bigContentText.isNullOrEmpty()) {
                it["bigcontenttext"] = message.bigContentText
            }
            if (!message.bigContentTitle.isNullOrEmpty()) {
                it["bigcontenttitle"] = message.bigContentTitle
            }
            if (!message.url.isNullOrEmpty()) {
                it["contenturl"] = message.url
            }
            if (!message.sound.isNullOrEmpty()) {
                it["push_sound"] = message.sound
            }
            if (!message.iconUrl.isNullOrEmpty()) {
                it["iconurl"] = message.iconUrl
            }
            if (!message.console.isNullOrEmpty()) {
                it["console"] = message.console
            }
            // The safe call makes a missing bigPictureImageInfo count as empty, so thumbnail is
            // skipped.
            if (!message.bigPictureImageInfo?.imgUrl.isNullOrEmpty()) {
                it["thumbnail"] = message.bigPictureImageInfo?.imgUrl
            }
            // abgroup is stored as an Int and only when isDigitsOnly accepts the string: "12"
            // becomes 12, while a null group adds nothing.
            message.abGroup?.let { abGroup ->
                if (abGroup.isDigitsOnly()) {
                    it["abgroup"] = abGroup.toInt()
                }
            }
            // Both values pass through string templates, so they are always stored as strings.
            it["contenttype"] = "${message.styleInfo?.styleType?.type}"
            it["pushactiontype"] = "${buttonInfo.actionInfo.action.value}"
            it["actionname"] = buttonInfo.name
            it["localpushflag"] = "0"
            it["pushsourcetype"] = "toy"

            val result = it.toMutableMap()

            // DeepLink adds actiontype and actionurl. WebLink, AppLink and Upstream add only
            // actionurl, AppLaunch adds nothing, and NotDefined sends no log at all.
            when (buttonInfo.actionInfo.action) {
                Action.DeepLink -> {
                    result["actiontype"] = buttonInfo.actionInfo.actionType.type
                    result["actionurl"] = buttonInfo.actionInfo.url
                    NXPPush.sendPushLog(result, message = message.asMap())
                }

                Action.WebLink,
                Action.AppLink,
                Action.Upstream -> {
                    result["actionurl"] = buttonInfo.actionInfo.url
                    NXPPush.sendPushLog(result, message = message.asMap())
                }

                Action.AppLaunch -> {
                    NXPPush.sendPushLog(result, message = message.asMap())
                }

                Action.NotDefined -> {}
            }
        }
    }
}
