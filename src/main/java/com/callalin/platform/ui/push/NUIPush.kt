/*
 * Push entry point, as a lazily created singleton. On creation it registers an activity lifecycle
 * callback that passes the launcher or game activity's intent to onNewIntent. onNewIntent sends
 * launch logs for patcher local pushes, toy notifications and deep links, then hands any click
 * bundle to the push service. Each operation builds a new NUIPushFactoryV2 and takes a service,
 * setting or menu from it. The last token accepted by registerPush is kept in pushToken, and the
 * session observer and setPolicy reuse it. The finalizer removes both callbacks and clears the
 * singleton.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXActivityUtil
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.extensions.isDigitsOnly
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.NXPFinalizer
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.push.interfaces.NUIPushFactory
import com.callalin.platform.ui.push.model.NUIActivityDetectionLogInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import listener.NUIPushMessageListener
import java.util.HashMap

class NUIPush private constructor() {

    /**
     * Kept so that finalizeInstance can unregister the same callback object.
     */
    private var lifecycleCallback: Application.ActivityLifecycleCallbacks?
    private var sessionObserver: NXPToySessionObserver? = null
    /**
     * Stays empty until registerPush gets a non-empty token, so calls that reuse it before then
     * send an empty token.
     */
    private var pushToken: String = ""

    init {
        lifecycleCallback = object: NXPActivityLifecycleCallbackAdapter() {
            override fun onActivityStarted(activity: Activity) {
                ToyLog.d(Push.PUSH,"onActivityStarted activity:$activity")

                // only the launcher activity or the Unreal game activity forwards its intent
                val launcherClassName = NXActivityUtil.getLauncherActivityName(activity.applicationContext)
                val currentClassName = activity.javaClass.name
                if (currentClassName == launcherClassName || currentClassName == "com.epicgames.ue4.GameActivity") {
                    // onActivityStarted fires on every start, so the same intent can arrive here
                    // again, and onNewIntent removes or marks extras to avoid logging twice.
                    this@NUIPush.onNewIntent(activity.applicationContext, activity.intent)
                } else {
                    ToyLog.d(Push.PUSH, "activity Name:$currentClassName  launcherActivityName:$launcherClassName")
                }
            }
        }
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifecycleCallback!!)
    }

    private fun createPushFactory(): NUIPushFactory {
        // Nothing is cached, so each call makes a fresh factory and the objects it creates share
        // no state.
        return NUIPushFactoryV2()
    }

    private fun sendAppLaunchByDeepLinkLog(uri : Uri) {
        val jsonMap = HashMap<String, Any?>().apply {
            put("pushlogtype", "2"); put("ostype", "1"); put("toyserviceid", NXPApplicationConfigManager.getInstance().serviceId); put("url", uri.toString())

            try {
                // For a non-hierarchical URI such as mailto:, getQueryParameter throws
                // UnsupportedOperationException, and the log is then still sent without the push
                // fields.
                val pushId = uri.getQueryParameter("pushId")
                if (pushId != null && pushId.isNotEmpty()) {
                    put("pushid", pushId)
                    put("pushsourcetype", "toy")
                    put("localpushflag", "0")
                }
            } catch (e: UnsupportedOperationException) {
                e.printStackTrace()
            }
        }

        // If serialization returns null, an empty JSON object is sent instead.
        NXPNXLog.sendNXLog("TOY_PushLog", NXPJsonUtil.toJsonString(jsonMap) ?: "{}")
    }

    private fun sendAppLaunchByNxpatcherPushLog(nxpatcherLocalPushClickEventArgs: Bundle) {
        val keys = nxpatcherLocalPushClickEventArgs.keySet()
        val jsonMap = HashMap<String,Any?>()

        // All bundle entries are copied first, so the fixed keys put afterwards replace any bundle
        // entry with the same name.
        keys.forEach { key ->
            jsonMap[key] = nxpatcherLocalPushClickEventArgs[key]
        }

        jsonMap.apply {
            put("pushlogtype", "2"); put("ostype", "1"); put("toyserviceid", NXPApplicationConfigManager.getInstance().serviceId); put("localpushflag", "1")
        }

        NXPNXLog.sendNXLog("TOY_PushLog", NXPJsonUtil.toJsonString(jsonMap) ?: "{}")
    }

    private fun sendAppLaunchByPushLog(msg: NUINotificationMessage) {
        val jsonMap = HashMap<String,Any?>().apply {
            put("pushlogtype", "2"); put("ostype", "1"); put("toyserviceid", NXPApplicationConfigManager.getInstance().serviceId)

            if (!msg.pushId.isNullOrEmpty()) { put("pushid", msg.pushId) }
            if (!msg.metaString.isNullOrEmpty()) { put("meta", msg.metaString) }

            // This is only for remote pushes, and when styleInfo or styleType is null the value is
            // the string "null".
            if (!msg.isLocalPush) { put("contenttype", msg.styleInfo?.styleType?.type.toString()) }

            if (!msg.body.isNullOrEmpty()) { put("body", msg.body) }
            if (!msg.subject.isNullOrEmpty()) { put("subject", msg.subject) }
            if (!msg.bigContentText.isNullOrEmpty()) { put("bigcontenttext", msg.bigContentText) }
            if (!msg.bigContentTitle.isNullOrEmpty()) { put("bigcontenttitle", msg.bigContentTitle) }

            if (!msg.url.isNullOrEmpty()) { put("contenturl", msg.url) }
            if (!msg.sound.isNullOrEmpty()) { put("push_sound", msg.sound) }
            if (!msg.iconUrl.isNullOrEmpty()) { put("iconurl", msg.iconUrl) }
            if (!msg.console.isNullOrEmpty()) { put("console", msg.console) }
            if (msg.bigPictureImageInfo != null && msg.bigPictureImageInfo.imgUrl.isNotEmpty()) { put("thumbnail", msg.bigPictureImageInfo.imgUrl) }

            // This is only sent when the value is all digits, and then as a number, so "3" gives 3
            // and "a3" is left out.
            msg.abGroup?.let { if (it.isDigitsOnly()) { put("abgroup", it.toInt()) } }
            if (!msg.pushSourceType.isNullOrEmpty()) { put("pushsourcetype", msg.pushSourceType) }

            put("localpushflag", if (msg.isLocalPush) "1" else "0")
        }

        NXPNXLog.sendNXLog("TOY_PushLog", NXPJsonUtil.toJsonString(jsonMap) ?: "{}")
    }

    /**
     * The observer is created once, and it keeps the context passed on that first call for all
     * later re-registrations.
     */
    fun addSessionObserver(context: Context) {
        if (sessionObserver == null) {
            val observer = object: NXPToySessionObserver {
                override fun onChange(session: NXToySession?) {
                    // A change to a logged-in session re-registers the stored token, while
                    // onUpdate re-registers on every update with no login check.
                    if (session != null && session.type != NXToyLoginType.LoginTypeNotLogined.value ) {
                        registerPush(context, pushToken, null)
                    }
                }

                override fun onUpdate(session: NXToySession) {
                    registerPush(context, pushToken, null)
                }
            }

            NXToySessionManager.getInstance().addToySessionObserver(observer)
            sessionObserver = observer
        }
    }

    fun getPolicy(context: Context, listener: NUIPushMessageListener?) {
        createPushFactory().createSetting().getPolicy(context,listener)
    }

    /**
     * Starts push for the game (NUIFcmUtil.initializeFCM): Play services check, the notification permission once,
     * the device's token. Returns false when push can't start; the listener gets the outcome.
     */
    fun initializePush(activity: Activity, isSkipErrorDialog: Boolean, listener: ((Int, String) -> Unit)?): Boolean {
        return NUIFcmUtil().initializeFCM(activity, isSkipErrorDialog, listener)
    }

    fun onNewIntent(context: Context, intent: Intent?) {
        ToyLog.d(Push.PUSH, "NUIPush.onNewIntent")
        // A null intent does nothing, which covers activities started without one.
        if (intent == null) {
            ToyLog.d(Push.PUSH, "intent extra is null")
            return
        } else {

            intent.getBundleExtra("nxpatcher_local_push_click_event_extra")?.let {
                sendAppLaunchByNxpatcherPushLog(it)
            }
            // The patcher bundle is removed after logging so that a later onActivityStarted on the
            // same intent does not log it again.
            intent.removeExtra("nxpatcher_local_push_click_event_extra")

            if (intent.hasExtra("toy_notification_bundle_extra")) {
                try {
                    // The class loader is needed for the Bundle to unparcel
                    // NUINotificationMessage, and without it the read throws and is only logged.
                    intent.setExtrasClassLoader(NUINotificationMessage::class.java.classLoader)
                    val bundle =
                        intent.getBundleExtra("toy_notification_bundle_extra")
                    (bundle?.getParcelable<Parcelable>("NOTIFICATION_MESSAGE") as NUINotificationMessage?)?.let {
                        sendAppLaunchByPushLog(it)
                    }
                } catch (ex: Exception) {
                    ToyLog.e(
                        Push.PUSH,
                        "Catch exception when getting parcelable extra. message is : ${ex.message}"
                    )
                }

                // The extra is removed whether or not parsing succeeded, so a bad payload is not
                // retried.
                intent.removeExtra("toy_notification_bundle_extra")
            }

            // Marked after logging so the same intent doesn't log the deep link twice.
            if (!intent.getBooleanExtra("toy_deep_link_logged_extra", false)) {
                intent.data?.let {
                    sendAppLaunchByDeepLinkLog(it)
                    intent.putExtra("toy_deep_link_logged_extra", true)
                }
            }

            val clickEventBundle = intent.getBundleExtra("toy_push_click_event_extra")

            // once get requested data, replace with initial value.
            intent.putExtra("toy_push_click_event_extra", Bundle())

            // On a later pass the empty Bundle put back above is non-null, so this branch runs
            // again with an empty bundle, and the else branch only runs when the extra was never
            // set.
            clickEventBundle?.let { bundle ->
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Group notifications are tidied before the click is handled, using the shared
                // notification manager.
                NUINotificationManager.cancelInvalidGroupNotification(
                    context,
                    notificationManager
                )

                val pushService = createPushFactory().createService()
                ToyLog.d(Push.PUSH, "push click event handled")
                pushService.handlePushClickEvent(context, bundle)
            } ?: run {
                ToyLog.d(Push.PUSH, "skipped the onActivityStarted event.")
            }
        }
    }

    fun onPushReceive(context: Context, message: NUINotificationMessage?, activityDetectionInfo: NUIActivityDetectionLogInfo = NUIActivityDetectionLogInfo()) {
        val pushService = createPushFactory().createService()
        // message must be non-null, because a null here throws NullPointerException before the
        // service is reached.
        pushService.handlePushReceiveEvent(context, message!!, activityDetectionInfo )
    }

    fun registerPush(context: Context, pushToken: String?, npListener: ((NUIError) -> Unit)?) {
        if (pushToken.isNullOrEmpty()) {
            ToyLog.e(Push.PUSH, "RegisterPush was failed. token is empty")
            // An empty token leaves the stored pushToken unchanged and still calls the listener
            // with NUIError(0, "").
            npListener?.invoke(NUIError(0,""))
            return
        }

        val npToken = NXToySessionManager.getInstance().session.nptoken
        // This is written through the companion instance, so after finalizeInstance has cleared it
        // the token is not kept.
        instance?.pushToken = pushToken

        val pushService = createPushFactory().createService()

        // When the service reports a cache entry for this token and session token pair, no
        // registration request is made and the listener gets NUIError(0, "").
        if (pushService.hasCache(context, pushToken, npToken)) {
            npListener?.invoke(NUIError(0,""))
            return
        }

        pushService.registerPush(context, pushToken, npToken) { error ->
            npListener?.invoke(error)
        }
    }

    fun setPolicy(context: Context, policies: NUIPushPolicies, listener: ((NUIError?) -> Unit)?) {
        // This sends the token stored by the last accepted registerPush, or an empty string if
        // none was accepted.
        createPushFactory().createSetting().setPolicy(context, policies, pushToken, listener)
    }

    fun showPushSettingDialog(activity: Activity, policyDelegate: PolicyManagerDelegate,  termsManagerDelegate: TermsManagerDelegate,
                              currentAuthenticationEnvironment: NXPAuthenticationEnvironment, option: NUIPushMenuOption?, listener: ((NUIError?) -> Unit)?) {
        val factory = createPushFactory()
        val setting = factory.createSetting()
        val menu = factory.createMenu()

        // The menu gets the setting created by the same factory instance.
        menu.showMenu(activity, setting, policyDelegate, termsManagerDelegate, currentAuthenticationEnvironment,option, listener)
    }

    companion object {
        @Volatile private var instance: NUIPush? = null
        fun getInstance(): NUIPush =
            instance ?: synchronized(this) {
                instance ?: NUIPush().also { instance = it }
            }

        private fun finalizeInstance() {
            instance?.sessionObserver?.let {
                NXToySessionManager.getInstance().removeToySessionObserver(it)
            }
            instance?.lifecycleCallback?.let {
                NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(it)
            }
            NUIFcmUtil.deleteInstanceId(false)
            // The instance is cleared last, so the next getInstance builds a new NUIPush and
            // registers a fresh lifecycle callback.
            instance = null
        }

        /**
         * finalizeInstance is private, so this finalizer is its only caller.
         */
        val finalizer = NXPFinalizer {
            finalizeInstance()
        }
    }

}
