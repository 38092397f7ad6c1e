/*
 * Singleton bridge to a native library. On first access to the object, it loads the library and
 * calls Initialize before any other external function runs. Most calls go straight to native
 * functions. Events from the native side reach Kotlin through the private callback functions,
 * which forward to the listener stored in the matching field. Each register function stores its
 * listener in Kotlin first and then calls the native Register function, so an event that arrives
 * right after registration already finds a listener.
 */
package com.callalin.platform.inface.livestream

import com.callalin.platform.inface.livestream.listener.NXPChangedAuthListener
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import com.callalin.platform.inface.log.NXPInfaceLog

object NXPLivestreamAndroid {
    private val TAG = NXPLivestreamAndroid::class.java.simpleName

    /**
     * The three listener fields are null until their register function runs. A callback that
     * arrives while its field is null is dropped without error.
     */
    private var eventListener: NXPEventListener? = null
    private var sdkTargetListener: NXPSdkTargetListener? = null
    private var changedAuthListener: NXPChangedAuthListener? = null

    /**
     * Forwards a named event and its body to the current event listener.
     */
    private fun liveStreamEventCallbackFunc(eventName: String, body: String) {
        eventListener?.onMessage(eventName, body)
    }

    /**
     * Forwards a message for a named SDK target to the current SDK-target listener.
     */
    private fun liveStreamSdkTargetCallbackFunc(sdkName: String, body: String) {
        sdkTargetListener?.onMessage(sdkName, body)
    }

    /**
     * The auth state arrives as an Int rather than a Boolean and is passed on unchanged.
     */
    private fun liveStreamChangedAuthCallbackFunc(hasAuth: Int) {
        changedAuthListener?.onChanged(hasAuth)
    }

    /**
     * Sends native log lines to the shared debug log.
     */
    private fun livestreamLogCallbackFunc(logMessage: String) {
        NXPInfaceLog.dd(logMessage)
    }

    external private fun Initialize()

    external fun ConfigSetup(gid: String, hwid: String, deviceType: String, platformType: String, appPackageName: String, environment: String): Int

    external fun AttachAuth(authType: String, authValue: String): Int

    external fun SetLocale(locale: String)

    external fun SetCountry(country: String)

    external private fun RegisterListener()

    external private fun RegisterChangedAuthListener()

    external private fun RegisterSdkTargetListener()

    external fun Connect()

    external fun Disconnect()

    external fun IsActive(): Int

    external fun HasAuth(): Int

    external fun NotifyConnectGame(gid: String, worldId: String, channelId: String): Int

    external fun SubscribeStream(streamName: String, bodyJson: String): Int

    external fun SubscribeStreamSdkTarget(streamName: String): Int

    external fun UnsubscribeStream(streamName: String, bodyJson: String): Int

    fun registerListener(listener: NXPEventListener) {
        this.eventListener = listener
        this.RegisterListener()
    }

    fun registerSdkTargetListener(listener: NXPSdkTargetListener) {
        this.sdkTargetListener = listener
        this.RegisterSdkTargetListener()
    }

    /**
     * A null listener is accepted. Passing null clears forwarding, but the native registration
     * call still runs.
     */
    fun registerChangedAuthListener(changedAuthListener: NXPChangedAuthListener?) {
        this.changedAuthListener = changedAuthListener
        this.RegisterChangedAuthListener()
    }

    /**
     * Runs once, on first access to the object. Exceptions are only printed, so later external
     * calls are still attempted.
     */
    init {
        try {
            System.loadLibrary("NexonPlatformModules")
            Initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
