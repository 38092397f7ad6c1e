/*
 * Handles a notification action broadcast: reads the message and button from the intent's bundle
 * extra, cancels the notification, then defers the action to background work. From Android O a
 * JobScheduler job carries the data as JSON strings. On older versions a started service receives
 * the parcelables directly.
 */
package com.callalin.platform.ui.push

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PersistableBundle

import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Broadcast receiver for notification actions.
 * Dismisses the notification and hands the action over to a background job or service.
 */
class NUINotificationBroadcastReceiver : BroadcastReceiver() {

    /**
     * Probes by reflection whether the class is present at runtime; only ClassNotFoundException
     * maps to false.
     */
    private fun isClassExist(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        var notificationId = -1
        var message: NUINotificationMessage? = null
        var buttonInfo: NUINotificationButtonInfo? = null

        // Extraction errors are logged and swallowed, leaving the defaults, so a malformed intent
        // ends at the null check below instead of crashing the receiver.
        try {
            intent.setExtrasClassLoader(context.classLoader)
            notificationId = intent.getIntExtra("TOY_NOTIFICATION_ID", -1)

            val bundle = intent.getBundleExtra("toy_notification_bundle_extra")

            message = bundle?.getParcelable("NOTIFICATION_MESSAGE")
            buttonInfo = bundle?.getParcelable("BUTTON_INFO")
        } catch (e: Exception) {
            ToyLog.e("Catch exception when getting parcelable extra. message is : ${e.message}")
        }

        // The default -1 and any non-positive id skip cancelling; cancelling still happens when
        // the payload is missing.
        if (notificationId > 0) {
            NUINotificationManager.cancel(context, notificationId)
        }

        if (message == null || buttonInfo == null) {
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isClassExist("com.callalin.platform.ui.push.NUINotificationJobService")) {
                return
            }
            val componentName = ComponentName(context, NUINotificationJobService::class.java)
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // PersistableBundle takes only simple types, not Parcelables, so both objects are
            // serialized to JSON strings.
            val messageJson = NXJsonUtil.toJsonString(message)
            val buttonInfoJson = NXJsonUtil.toJsonString(buttonInfo)
            val extras = PersistableBundle().apply {
                putString("NOTIFICATION_MESSAGE", messageJson)
                putString("BUTTON_INFO", buttonInfoJson)
            }
            // With a fixed job id, scheduling again replaces a pending job with the same id;
            // deadline 0 lets it run without waiting on constraints.
            val jobInfo = JobInfo.Builder(18322, componentName).apply {
                setOverrideDeadline(0)
                setExtras(extras)
            }.build()
            jobScheduler.schedule(jobInfo)
        } else {
            if (!isClassExist("com.callalin.platform.ui.push.NUINotificationService")) {
                return
            }
            // Below O the parcelables go straight onto the service intent.
            val backgroundIntent = Intent(context, NUINotificationService::class.java).apply {
                setExtrasClassLoader(context.classLoader)
                putExtra("BUTTON_INFO", buttonInfo)
                putExtra("NOTIFICATION_MESSAGE", message)
            }
            context.startService(backgroundIntent)
        }
    }
}
