/*
 * Builds the action buttons for push notifications. Upstream buttons, and every button on Android
 * versions below 9, get a broadcast PendingIntent whose intent carries the button, message and
 * notification id. Other buttons on Android 9 and later get a getActivities PendingIntent, which
 * stacks the button's target intent under a base intent carrying the same action information.
 * getActionIntent maps each button action to its target intent, or null when there is none. All
 * three branches share the pendingIntentFlag chosen once per builder instance.
 */
package com.callalin.platform.ui.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * NotificationCompat.Action 생성기.
 * [NotificationCompat.Action]에는 Push Event를 받을 PendingIntent가 필요하나,
 * Push Event에 대한 Upstream 전달을 위해서는 추가적으로 Broadcast를 통해 전달해야 함.
 * */
internal class NUINotificationActionBuilder {
    /**
     * FLAG_IMMUTABLE is added from Android 12, where the platform requires apps targeting it to
     * state a PendingIntent's mutability. FLAG_UPDATE_CURRENT makes a later intent with the same
     * request code replace the extras of an earlier one.
     */
    private val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * reqCode should differ per button: under FLAG_UPDATE_CURRENT, two actions built with the same
     * code and matching intents share one PendingIntent, and the last extras win. Every branch
     * builds the action with icon 0 and the button name as its title.
     */
    fun build(
        context: Context,
        buttonInfo: NUINotificationButtonInfo,
        message: NUINotificationMessage,
        notificationId: Int,
        reqCode: Int
    ): NotificationCompat.Action {
        val notificationAction: NotificationCompat.Action

        // Android 9 이상에서는 PendingIntent.getActivities로 Action 에 필요한 Intent를 생성할 수 있음
        if (buttonInfo.actionInfo.action !== NUINotificationActionInfo.Action.Upstream) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // baseIntent is always the last intent in the array; when getActionIntent returns
                // null, listOfNotNull leaves it as the only one.
                val baseIntent: Intent = NUINotificationIntentBuilder().getBaseIntent(context = context)

                NUINotificationIntentBuilder().setActionInformationBundleExtra(
                    intent = baseIntent,
                    buttonInfo = buttonInfo,
                    message = message,
                    notificationId = notificationId
                )

                // In getActivities the last intent ends up on top. baseIntent, which carries the
                // action information, opens first, and the action intent, if any, sits beneath it.
                val intents: PendingIntent =
                    PendingIntent.getActivities(
                        context,
                        reqCode,
                        listOfNotNull(getActionIntent(context, buttonInfo, message), baseIntent).toTypedArray(),
                        pendingIntentFlag
                    )
                notificationAction =
                    NotificationCompat.Action.Builder(
                        0,
                        buttonInfo.name,
                        intents
                    ).build()
            } else {
                // Below Android 9 the same extras go on a broadcast intent instead, so a receiver
                // handles the click rather than an activity stack.
                val broadcastIntent: Intent =
                    NUINotificationIntentBuilder().getBroadcastIntent(context)
                NUINotificationIntentBuilder().setActionInformationBundleExtra(
                    broadcastIntent, buttonInfo, message,
                    notificationId
                )
                val intent: PendingIntent =
                    PendingIntent.getBroadcast(
                        context,
                        reqCode,
                        broadcastIntent,
                        pendingIntentFlag
                    )
                notificationAction =
                    NotificationCompat.Action.Builder(
                        0,
                        buttonInfo.name,
                        intent
                    ).build()
            }
        } else {
            // Upstream buttons take this broadcast path on every OS version.
            val broadcastIntent: Intent =
                NUINotificationIntentBuilder().getBroadcastIntent(context)
            // Set Bundle Extra for button information
            NUINotificationIntentBuilder().setActionInformationBundleExtra(
                broadcastIntent, buttonInfo, message,
                notificationId
            )
            val intent: PendingIntent =
                PendingIntent.getBroadcast(
                    context,
                    reqCode,
                    broadcastIntent,
                    pendingIntentFlag
                )
            notificationAction =
                NotificationCompat.Action.Builder(
                    0,
                    buttonInfo.name,
                    intent
                ).build()
        }
        return notificationAction
    }

    /**
     * Only WebLink, DeepLink, AppLink and AppLaunch produce an intent; any other action, Upstream
     * included, yields null. Each intent gets FLAG_ACTIVITY_NEW_TASK because it is started from a
     * PendingIntent rather than from an activity.
     */
    private fun getActionIntent(
        context: Context,
        buttonInfo: NUINotificationButtonInfo,
        msg: NUINotificationMessage
    ): Intent? {
        var intent: Intent? = null
        // DeepLink and AppLink build the same open-app intent from the button URL, while WebLink
        // builds an open-web intent from it.
        when (buttonInfo.actionInfo.action) {
            NUINotificationActionInfo.Action.WebLink -> {
                val webLink = buttonInfo.actionInfo.url
                intent = NUINotificationIntentBuilder().getOpenWebIntent(webLink)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            NUINotificationActionInfo.Action.DeepLink -> {
                val deeplink = buttonInfo.actionInfo.url
                intent = NUINotificationIntentBuilder().getOpenAppIntent(deeplink)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            NUINotificationActionInfo.Action.AppLink -> {
                val deeplink = buttonInfo.actionInfo.url
                intent = NUINotificationIntentBuilder().getOpenAppIntent(deeplink)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // If the package has no launching intent the function returns null, and build falls
            // back to baseIntent alone. Otherwise the launching intent carries both the
            // notification message and click information, with the flag set to true.
            NUINotificationActionInfo.Action.AppLaunch -> {
                // Set Bundle Extra for Notification Message
                intent = NUINotificationIntentBuilder().getLaunchingIntent(context) ?: return null
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                NUINotificationIntentBuilder().setNotificationMessageBundleExtra(
                    intent,
                    msg
                )
                // Set Bundle Extra for Operation
                NUINotificationIntentBuilder().setClickInformationBundleExtra(
                    intent, msg,
                    true
                )
            }
            else -> {}
        }
        return intent
    }
}
