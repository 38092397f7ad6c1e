package com.callalin.platform.ui.push.interfaces

import android.content.Context
import android.os.Bundle
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * The push server side of push: token registration (with its cache), the receive ack and log, the click ack.
 */
interface NUIPushService {
    fun handlePushClickEvent(context: Context, bundle: Bundle)
    fun handlePushReceiveEvent(context: Context, message: NUINotificationMessage, activityDetectionInfo: NUIActivityDetectionLogInfo)
    fun hasCache(context: Context, pushToken: String, currentNpToken: String?): Boolean
    fun registerPush(context: Context, pushToken: String, npToken: String?, npListener: ((NUIError) -> Unit)?)
}
