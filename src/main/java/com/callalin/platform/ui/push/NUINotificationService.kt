/*
 * Handles taps on notification action buttons in a background IntentService. It reads the message
 * and the button info from the intent's parcelable extras and drops the intent when either is
 * missing or the button's action is NotDefined. Otherwise it hands both to
 * NUINotificationActionExecutor, which logs the click first and then runs the action.
 */
package com.callalin.platform.ui.push

import android.app.IntentService
import android.content.Intent
import android.os.Parcelable
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUINotificationService @JvmOverloads constructor(val name: String = "NXPNotificationService") : IntentService(name) {

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            var msg: NUINotificationMessage? = null
            var info: NUINotificationButtonInfo? = null
            try {
                // A failed cast or unparcel is only logged and leaves the value null, so the check
                // below returns early.
                msg = intent.getParcelableExtra<Parcelable>("NOTIFICATION_MESSAGE") as NUINotificationMessage?
                info = intent.getParcelableExtra<Parcelable>("BUTTON_INFO") as NUINotificationButtonInfo?
            } catch (ex: Exception) {
                ToyLog.e(Push.PUSH, "Catch exception when getting parcelable extra. message is : ${ex.message}")
            }

            if (msg == null || info == null || info.actionInfo.action == NUINotificationActionInfo.Action.NotDefined) {
                return
            }

            val executor = NUINotificationActionExecutor(applicationContext)
            executor.sendActionClickLog(msg, info)
            executor.handleAction(msg, info)
        }
    }
}
