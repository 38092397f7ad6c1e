/*
 * Connects the app's event tracking to the Adjust SDK, using the token, app secret and per-event
 * keys held by NUIEventKeysKeyLoader, so the loader must be filled before initializeEventKeys
 * runs. Initialization configures and starts Adjust once, then registers a lifecycle adapter that
 * forwards activity resume and pause to it. trackingEvent maps an event title to its Adjust key
 * and sends it with the stored user ID and simple parameters, while a "PURCHASE" title goes to
 * trackingPurchase, which sends revenue instead. The user ID and debug flag are shared object
 * state, saved and restored through activity instance state.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPAppSecretInfo
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

/**
 * An object implementing the `NUIEventKey` interface for Adjust analytics in a nexon SDK.
 *
 * The `NUIEventKeysAdjust` object provides methods for initializing the Adjust SDK, tracking events and purchases,
 * and configuring user ID and deep linking for the application.
 */
object NUIEventKeysAdjust : NUIEventKeysProvider() {
    private const val ADJUST_UID = "uid"
    private const val ADJUST_DEBUG_MODE = "debugMode"

    /**
     * Read from the config manager during initialization; it selects the sandbox environment and
     * verbose logging.
     */
    private var useDebugMode = false
    /**
     * Empty means no user ID, and only then is the "uid" callback parameter left off events.
     */
    private var userID = ""

    override fun initializeEventKeys(applicationContext: Context) {
        // Repeated calls return here, so Adjust is configured and the adapter registered only
        // once.
        if (isInitialized) {
            return
        }

        val appToken = NUIEventKeysKeyLoader.getAdjustAppToken()
        // Without a token nothing is set up and isInitialized stays false, so tracking calls
        // return early; a later call, after the loader has a token, can still succeed.
        if (appToken.isNullOrBlank()) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.")
            return
        }

        useDebugMode = NXPApplicationConfigManager.getInstance().getNexonEventKeysDebugMode()
        ToyLog.dd("[Adjust] use debug : $useDebugMode")

        AdjustConfig(
            /* context = */ applicationContext,
            /* appToken = */ appToken,
            /* environment = */ if (useDebugMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION,
        ).apply {
            if (useDebugMode) {
                setLogLevel(LogLevel.VERBOSE)
            }
        }.run {
            // The secret is set only when the ID and all four info values are above zero, as
            // isAppSecretAvailable checks; otherwise Adjust starts without one.
            if(NUIEventKeysKeyLoader.isAppSecretAvailable()) {
                setAppSecret(NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfoID),
                    NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo1),
                    NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo2),
                    NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo3),
                    NUIEventKeysKeyLoader.getSecretInfo(NXPAppSecretInfo.AppSecretInfo.AppSecretInfo4))
            }
            Adjust.onCreate(this)
        }

        isInitialized = true
        ToyLog.dd("[Adjust] initializeEventKeys success.")

        // The adapter only sees lifecycle events that come after registration, so the session is
        // resumed here directly for the activity already running.
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)
        Adjust.onResume()
    }

    override fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any>,
    ) {
        if (!isInitialized) {
            ToyLog.dd("[Adjust] trackingEvent failed : initializeEventKeys required.")
            return
        }

        // Looks up the entry whose title matches and takes its "adjustKey" value; an unknown title
        // or a missing key drops the event.
        val adjustKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "adjustKey")
        if (adjustKey.isNullOrBlank()) {
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.")
            return
        }

        // The resolved Adjust key, not the title, is passed on as the purchase event key.
        if (eventTitle == "PURCHASE") {
            trackingPurchase(applicationContext, adjustKey, parameters)
            return
        }

        AdjustEvent(adjustKey).run {
            if (userID.isNotEmpty()) {
                addCallbackParameter(ADJUST_UID, userID)
            }
            parameters.forEach {
                // Only String, Number and Boolean values become callback parameters; for example
                // {"level" to 5, "tags" to listOf("a")} sends only level = "5".
                when (it.value) {
                    is String, is Number, is Boolean -> {
                        addCallbackParameter(it.key, it.value.toString())
                    }
                }
            }
            ToyLog.dd("[Adjust] tracking event - eventKey : $adjustKey, parameters :\n$parameters")
            Adjust.trackEvent(this)
        }
    }

    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>) {
        // Both "value" and "currency" are required; without either, nothing is sent or logged.
        if (parameters.containsKey("value") && parameters.containsKey("currency")) {
            AdjustEvent(eventKey).run {
                if (userID.isNotEmpty()) {
                    addCallbackParameter(ADJUST_UID, userID)
                }

                // The value goes through getDoublePurchaseValue, so "4.99" gives 4.99 and an
                // unparseable string gives 0.0.
                setRevenue(getDoublePurchaseValue(parameters.getValue("value")), parameters["currency"].toString())
                // Unlike trackingEvent, every remaining entry is sent as its toString, whatever
                // its type.
                val adjustParams = parameters.filter {
                    it.key != "value" && it.key != "currency"
                }
                adjustParams.forEach {
                    addCallbackParameter(it.key, it.value.toString())
                }
                ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
                Adjust.trackEvent(this)
            }
        }
    }

    override fun deepLink(applicationContext: Context, intent: Intent?) {
        intent?.let {
            // Only an intent that carries a data URI is forwarded to Adjust; a null intent or one
            // without data does nothing.
            it.data?.run {
                Adjust.appWillOpenUrl(this, applicationContext)
            }
        }
    }

    override fun setUserID(applicationContext: Context, userID: String) {
        // An empty ID is ignored, so it never clears one already set.
        if (userID.isNotEmpty()) {
            this.userID = userID
        }
    }

    /**
     * Forwards activity resume/pause to Adjust and keeps the user ID and debug flag across activity recreation.
     */
    private val lifeCycleCallbackAdapter = object : NXPActivityLifecycleCallbackAdapter() {

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            outState.run {
                // Written so onActivityCreated can restore both values when the activity is
                // recreated.
                putString(ADJUST_UID, userID)
                putBoolean(ADJUST_DEBUG_MODE, useDebugMode)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            savedInstanceState?.run {
                // A missing "uid" keeps the current ID, while the debug flag takes the stored
                // value, false if absent.
                userID = getString(ADJUST_UID) ?: userID
                useDebugMode = getBoolean(ADJUST_DEBUG_MODE)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Resume and pause are forwarded only once Adjust has been started.
            if (isInitialized) {
                Adjust.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isInitialized) {
                Adjust.onPause()
            }
        }

        // Only the task's root activity finishing ends the adapter; another activity going, or a
        // recreation, leaves it registered for the activities that remain.
        override fun onActivityDestroyed(activity: Activity) {
            if (activity.isFinishing && activity.isTaskRoot) {
                NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this)
            }
        }
    }
}
