package com.callalin.platform.ui.push

import android.content.Context
import android.content.Intent

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * NUINotification action processor.
 * Handles the intent of a clicked notification: dismisses the notification and sends the action click log.
 */
object NUINotificationActionProcessor {

    /**
     * Process the notification from application context.
     * This method dismisses the notification and sends the action click log.
     *
     * @param context Application context.
     * @param intent intent from notification.
     */
    fun processFromContext(context: Context, intent: Intent) {
        // Intents without TOY_NOTIFICATION_ID are ignored, so any intent can be passed in.
        if (!isNexonNotificationIntent(intent = intent)) {
            return
        }
        processIntent(context = context, intent = intent)
    }

    private fun handleDismissNotificationFromAction(context: Context, intent: Intent) {
        // -1 marks a missing id. Ids of zero or below are never cancelled.
        val notificationId = intent.getIntExtra("TOY_NOTIFICATION_ID", -1)
        if (notificationId > 0) {
            NUINotificationManager.cancel(context, notificationId)
        }
    }

    private fun isNexonNotificationIntent(intent: Intent): Boolean {
        return intent.hasExtra("TOY_NOTIFICATION_ID")
    }

    private fun processIntent(context: Context, intent: Intent) {
        // The notification is dismissed first, so it goes away even when the log extras cannot be
        // read.
        handleDismissNotificationFromAction(context = context, intent = intent)
        sendActionClickLog(context = context, intent = intent)
    }

    private fun sendActionClickLog(context: Context, intent: Intent) {
        var message: NUINotificationMessage? = null
        var buttonInfo: NUINotificationButtonInfo?
        try {
            // The extras class loader must be set before reading, so this package's Parcelable
            // types can be unmarshalled.
            intent.setExtrasClassLoader(context.classLoader)
            val bundle = intent.getBundleExtra("toy_notification_bundle_extra")
            message = bundle?.getParcelable("NOTIFICATION_MESSAGE")
            buttonInfo = bundle?.getParcelable("BUTTON_INFO")
        } catch (e: Exception) {
            // buttonInfo is cleared on failure, so no log is sent from partly read extras.
            buttonInfo = null
            ToyLog.e(Push.PUSH, "Catch exception when getting parcelable extra. message is : ${e.message}")
        }
        if (message != null && buttonInfo != null) {
            NUINotificationActionExecutor(context).sendActionClickLog(message, buttonInfo)
        }
    }
}
