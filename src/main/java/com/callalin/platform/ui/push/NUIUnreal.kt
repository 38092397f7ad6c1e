/*
 * Holds a process-wide switch and passes push messages to a native handler only while that switch
 * is on.
 */
package com.callalin.platform.ui.push

object NUIUnreal {
    external fun OnReceivePushNotification(message: String)

    private var enableReceivePushNotificationForForeground: Boolean = false

    fun setEnableReceivePushNotificationForForeground(enabled: Boolean) {
        enableReceivePushNotificationForForeground = enabled
    }

    /**
     * Messages are dropped while off; throwables from the native call are printed, not thrown.
     */
    fun forwardNotification(message: String) {
        try {
            if (enableReceivePushNotificationForForeground) {
                OnReceivePushNotification(message)
            }
        }
        catch (e: Throwable) { e.printStackTrace() }
    }
}
