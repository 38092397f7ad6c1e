/*
 * Runs a notification button's action in the background from job extras. The message and button
 * info arrive as JSON strings under NUINotificationIntentBuilder's keys and are parsed with
 * NXPJsonUtil. If either is missing, fails to parse, or has a NotDefined action, the job ends
 * without doing anything. Otherwise an executor on the application context logs the click and then
 * handles the action.
 */
package com.callalin.platform.ui.push

import android.annotation.SuppressLint
import android.app.job.JobParameters
import android.app.job.JobService
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

@SuppressLint("SpecifyJobSchedulerIdRange")
internal class NUINotificationJobService: JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val extra = params.extras
        val notificationMessageString = extra.getString(NUINotificationIntentBuilder.TOY_PUSH_NOTIFICATION_MESSAGE)
        val buttonInfoString = extra.getString(NUINotificationIntentBuilder.TOY_PUSH_ACTION_BUTTON_INFO)

        var notificationMessage: NUINotificationMessage? = null
        var buttonInfo: NUINotificationButtonInfo? = null

        // Both parses share one try, so a failure on the first leaves buttonInfo null and the
        // check below ends the job.
        try {
            notificationMessage = NXPJsonUtil.fromObject(notificationMessageString, NUINotificationMessage::class.java)
            buttonInfo = NXPJsonUtil.fromObject(buttonInfoString, NUINotificationButtonInfo::class.java)
        } catch (e: Exception) {
            ToyLog.e(Push.PUSH, "Catch exception when getting parcelable extra. message is : ${e.message}")
        }

        if(notificationMessage == null || buttonInfo == null) {
            return false
        }

        if(buttonInfo.actionInfo.action == NUINotificationActionInfo.Action.NotDefined) {
            return false
        }

        applicationContext.run {
            val actionExecutor = NUINotificationActionExecutor(this)
            actionExecutor.sendActionClickLog(notificationMessage, buttonInfo)
            actionExecutor.handleAction(notificationMessage, buttonInfo)
        }

        // Returning false tells the scheduler the work finished inside this call.
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning false asks the scheduler not to reschedule a stopped job.
        return false
    }
}
