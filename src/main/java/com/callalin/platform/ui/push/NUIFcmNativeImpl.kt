/*
 * Native-app counterpart of the engine implementation: remote pushes need nothing here because the
 * base service posts them itself, and local pushes are posted as system notifications only while
 * the app is in the background.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUIFcmNativeImpl constructor(val service: NUIBaseFcmMessagingServiceImpl) : FcmInterface {

    override fun notifyNotification(context: Context, message: NUINotificationMessage, extra: Bundle) {
        // Do nothing.
    }

    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        // In the foreground a local push is only logged and nothing is shown.
        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.LOCAL_PUSH, "Received local notification on foreground.")
        } else {
            service.notifyNotification(context, message, bundle, false)
        }
    }

}
