/*
 * Sends analytics calls to marketing providers chosen from server-supplied event keys, and buffers
 * work that arrives before those providers exist. Registering the object installs an application
 * callback that runs initializeEventKeys on the main dispatcher. That method registers an activity
 * callback, fetches the keys, builds the providers and only then sets isInitialized. Before that
 * flag is set, deep-link intents wait in deeplinkIntent and events wait in stackedEvent;
 * afterwards they are replayed, the user ID is pushed and an AppLaunch event is sent. Purchase
 * tracking keeps per-key counts in common preferences to spot a first purchase.
 */
package com.callalin.platform.ui.analytics.eventkeys

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.analytics.eventkeys.NXPEventKeys
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Analytics
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProviders
import com.callalin.platform.ui.store.NUIStore

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NUIEventKeys {
    /**
     * Becomes true only after providers are built and is never reset; it stays false if the fetch
     * fails or returns a non-success error code.
     */
    private var isInitialized: Boolean = false
    /**
     * Holds only the latest intent seen before initialization; it is delivered once during
     * initialization and is not cleared afterwards.
     */
    private var deeplinkIntent: Intent? = null

    /**
     * Keyed by title, so a second event with the same title before initialization replaces the
     * earlier parameters. mutableMapOf keeps insertion order, which the replay follows, and the
     * map is not emptied after replay.
     */
    private val stackedEvent: MutableMap<String, Map<String, Any>> = mutableMapOf()

    /**
     * Null until initialization, or when NUIEventKeysProviders returns null; every fan-out uses ?.
     * so calls then do nothing.
     */
    private var providers: List<NUIEventKeysProvider>? = null
    private var userID: String = ""

    /**
     * Falls back from the stored userID to the cached advertising ID, then to the literal
     * "android_id". For example, a blank userID and a null advertising ID yield "android_id".
     */
    private fun getUserIdentifier(): String {
        return if (userID.isBlank()) {
            val advertisingId: String? =
                NXToyCommonPreferenceController.getInstance().advertisingId
            if (advertisingId == null || advertisingId.isBlank()) {
                "android_id"
            } else {
                advertisingId
            }
        } else {
            userID
        }
    }

    private val lifeCycleCallbackAdapter: NXPActivityLifecycleCallbackAdapter =
        object : NXPActivityLifecycleCallbackAdapter() {
            // Every newly created activity's launching intent is either held for later or
            // forwarded at once as a deep link.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (!isInitialized) {
                    deeplinkIntent = activity.intent
                } else {
                    deepLink(activity.applicationContext, activity.intent)
                }
            }
        }

    /**
     * Each callback invocation creates a new Main-dispatcher scope in which the suspend
     * initializer runs.
     */
    private val applicationLifecycleCallback =
        NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks { application ->
            CoroutineScope(context = Dispatchers.Main).launch {
                initializeEventKeys(
                    application.applicationContext
                )
            }
        }

    init {
        NXPApplicationLifeCycleManager.getInstance()
            .addApplicationLifecycleCallbacks(applicationLifecycleCallback)
    }

    private suspend fun initializeEventKeys(applicationContext: Context) {
        // Registered before the fetch, so activities created while the keys load still have their
        // intents captured.
        NXPActivityLifecycleCallbackManager.getInstance()
            .addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)
        val appId: String = NXPackageUtil.getApplicationId(applicationContext)
        NXToyCommonPreferenceController.getInstance().setAppId(appId)
        val eventKeys = NXPEventKeys()
        // onSuccess can still carry a server error code. Both failure paths only log and leave
        // isInitialized false, so later events keep being stacked.
        eventKeys.getEventKeys().onSuccess { response ->
            if (response.errorCode != NXToyErrorCode.SUCCESS.code) {
                ToyLog.e(
                    Analytics.EVENT_KEYS,
                    "initializeEventKeys getEventInfo failed : errorCode is ${response.errorCode}"
                )
            } else {
                NUIEventKeysKeyLoader.setEventKeys(response)
                val marketingTool: NXPMarketingToolInfo? = response.result?.marketingTool
                // apply calls initializeEventKeys on every provider before the list is assigned to
                // providers.
                providers =
                    NUIEventKeysProviders.getProviders(marketingTool)?.apply {
                        forEach { it.initializeEventKeys(applicationContext) }
                    }
                // The flag must be set before the calls below; otherwise deepLink and the
                // trackingEvent call would buffer again instead of reaching the providers.
                isInitialized = true
                // A setUserID made before initialization stored the ID without providers, so this
                // call is what delivers it.
                setUserID(applicationContext, getUserIdentifier())
                deepLink(applicationContext, deeplinkIntent)
                sendStackedEvents(applicationContext)
                val eventParams: MutableMap<String, Any> = mutableMapOf()
                var toyserviceid: String = NXPApplicationConfigManager.getInstance().serviceId
                var apppushflag: Boolean =
                    NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()
                var eventParam = "toyserviceid" to toyserviceid
                eventParams[eventParam.first] = eventParam.second
                var eventParam2 = "apppushflag" to apppushflag.toString()
                eventParams[eventParam2.first] = eventParam2.second
                // AppLaunch carries toyserviceid and apppushflag, the latter as the string "true"
                // or "false".
                trackingEvent(applicationContext, "AppLaunch", eventParams)
            }
        }.onFailure { error ->
            ToyLog.e(
                Analytics.EVENT_KEYS,
                "initializeEventKeys getEventInfo failed : errorCode is ${(error as NXPError).errorCode}"
            )
        }
    }

    fun deepLink(applicationContext: Context, intent: Intent?) {
        if (!isInitialized) {
            deeplinkIntent = intent
        } else {
            providers?.forEach { it.deepLink(applicationContext, intent) }
        }
    }

    /**
     * Blank IDs are ignored and never overwrite a stored ID.
     */
    fun setUserID(applicationContext: Context, userID: String) {
        if (userID.isBlank()) {
            ToyLog.dd("setUserID failed : userID is empty.")
            return
        }
        this.userID = userID
        providers?.forEach { it.setUserID(applicationContext, userID) }
    }

    @JvmOverloads
    fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any> = mapOf()
    ) {
        if (eventTitle.isBlank()) {
            ToyLog.dd("trackingEvent failed : eventTitle is empty.")
        } else if (!isInitialized) {
            pushEventToStack(eventTitle, parameters)
        } else {
            providers?.forEach { it.trackingEvent(applicationContext, eventTitle, parameters) }
            // Only the exact, case-sensitive title PURCHASE triggers the first-purchase check, and
            // only after initialization; stacked PURCHASE events replayed by sendStackedEvents
            // skip it.
            if (eventTitle == "PURCHASE")
                trackingFirstPurchaseEvent(applicationContext, parameters)
        }
    }

    /**
     * Fetches the server history on IO only while the local count for guid is 0. The stored count
     * is the size of the returned list, so an empty list keeps it at 0 and a later call fetches
     * again.
     */
    fun setPurchaseHistories(guid: String) {
        if (isFirstPurchase(guid)) {
            CoroutineScope(context = Dispatchers.IO).launch {
                NXPStampApi.Sdk(
                    api = NXPStampApi.SdkApi.PurchaseHistories(
                        ticket = NUIStore.ticket,
                        guid = guid
                    )
                ).run {
                    // On failure nothing is written, so the guid still counts as a first purchase.
                    NXPStampApiService().purchaseHistories(this).onSuccess { stamp ->
                        NXToyCommonPreferenceController.getInstance()
                            .setPurchaseHistories(guid, stamp.histories.size)
                    }.onFailure {
                        val error = it as NXPError
                        ToyLog.e(Analytics.EVENT_KEYS,"Get purchase histories failed : ${error.errorText} (${error.errorCode})")
                    }
                }

            }
        }
    }

    private fun isFirstPurchase(guid: String): Boolean {
        // True only when the stored count is exactly 0.
        return NXToyCommonPreferenceController.getInstance().getPurchaseHistories(guid) == 0
    }

    private fun pushEventToStack(eventTitle: String, parameters: Map<String, Any>) {
        stackedEvent[eventTitle] = parameters
    }

    private fun sendStackedEvents(applicationContext: Context) {
        stackedEvent.forEach { (eventTitle, parameters) ->
            providers?.forEach {
                it.trackingEvent(applicationContext, eventTitle, parameters)
            }
        }
    }

    private fun trackingFirstPurchaseEvent(
        applicationContext: Context,
        parameters: Map<String, Any>
    ) {
        // Falls back to the key "0" when there is no valid session, so all purchases without a
        // session share one counter.
        val userId: String = NXToySessionManager.getInstance().validSession?.userId ?: "0"
        if (isFirstPurchase(userId)) {
            // Writing 1 before dispatching means a later PURCHASE for the same key sees a non-zero
            // count and skips this branch.
            NXToyCommonPreferenceController.getInstance().setPurchaseHistories(userId, 1)
            ToyLog.it(
                Analytics.EVENT_KEYS,
                NXPIntegrationTestCode.EventKeys,
                "trackingEvent. eventTitle : 1stPurchase"
            )
            // 1stPurchase is sent with the PURCHASE parameters unchanged.
            providers?.forEach {
                it.trackingEvent(
                    applicationContext = applicationContext,
                    eventTitle = "1stPurchase",
                    parameters = parameters
                )
            }
        }
    }
}
