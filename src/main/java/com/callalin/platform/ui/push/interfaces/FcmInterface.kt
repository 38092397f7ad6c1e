package com.callalin.platform.ui.push.interfaces

import android.content.Context
import android.os.Bundle
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * Where a received push goes once the service has read it: to the engine, or to a system notification.
 */
interface FcmInterface {
    fun notifyNotification(context: Context, msg: NUINotificationMessage, extra: Bundle)
    fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage)
}
