/*
 * Builds the Intents that a push notification fires and attaches the extras its receivers read.
 * getBaseIntent and getBroadcastIntent target the open activity and broadcast receiver in this
 * package. getLaunchingIntent rebuilds the app's launcher intent from its class name. The
 * open-app, web and video methods turn a URL string into an ACTION_VIEW intent. The set...Extra
 * methods write the notification id, group, message and button info under the companion keys, and
 * every reader must look them up by the same names.
 */
package com.callalin.platform.ui.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.model.NUINotificationButtonInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage

internal class NUINotificationIntentBuilder {

    /**
     * NUINotificationJobService reads the message and button-info keys from its job extras as JSON
     * strings. This builder instead stores them as Parcelables inside a nested bundle.
     */
    companion object {
        const val TOY_PUSH_CLICK_EVENT_EXTRA = "toy_push_click_event_extra"
        const val TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA = "toy_local_push_click_event_extra"
        const val TOY_NOTIFICATION_BUNDLE_EXTRA = "toy_notification_bundle_extra"
        const val TOY_PUSH_ACTION_BUTTON_INFO = "BUTTON_INFO"
        const val TOY_PUSH_NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"
        const val TOY_PUSH_NOTIFICATION_GROUP = "TOY_NOTIFICATION_GROUP"
        const val TOY_PUSH_NOTIFICATION_ID = "TOY_NOTIFICATION_ID"
    }

    fun getBaseIntent(context: Context): Intent {
        return Intent(context, NUINotificationOpenActivity::class.java).apply {
            // With SINGLE_TOP and CLEAR_TOP, an open activity already on top receives the new
            // click through onNewIntent instead of a second instance being stacked.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    fun getBroadcastIntent(context: Context): Intent {
        return Intent(context, NUINotificationBroadcastReceiver::class.java)
    }

    /**
     * Returns null when the package has no launcher entry or its class cannot be loaded. The
     * result keeps only the component class, not the launcher intent's action, categories or
     * flags.
     */
    fun getLaunchingIntent(context: Context): Intent? {
        return try {
            val launchingIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            return launchingIntent?.component?.run {
                Intent(context, Class.forName(className)).apply {
                    // Extras on this intent are unparcelled with the app's class loader, so the
                    // app's own Parcelable types can be read back.
                    this.setExtrasClassLoader(context.classLoader)
                }
            }
        } catch (e: ClassNotFoundException) {
            ToyLog.d(Push.PUSH, "Intent is null. catch ClassNotFoundException")
            return null
        }
    }

    fun getOpenAppIntent(appUrl: String): Intent {
        val parseUri = Uri.parse(appUrl)

        return Intent(Intent.ACTION_VIEW).apply {
            data = parseUri
        }
    }

    fun getOpenWebIntent(webUrl: String): Intent {
        val parseUri = Uri.parse(webUrl)

        return Intent(Intent.ACTION_VIEW).apply {
            data = parseUri
        }
    }

    fun getVideoIntent(context: Context, videoUrl: String, videoUrlType: NUINotificationMessage.NUINotificationVideoUrlType): Intent {
        val videoIntent = Intent(Intent.ACTION_VIEW)
        val parseUrl = Uri.parse(videoUrl)

        when(videoUrlType) {
            NUINotificationMessage.NUINotificationVideoUrlType.Normal -> {
                videoIntent.setDataAndType(parseUrl, "video/*");
            }
            NUINotificationMessage.NUINotificationVideoUrlType.Youtube -> {
                videoIntent.data = parseUrl
                // Only URLs containing youtu.be are pinned to the named app. Other Youtube-type
                // URLs stay an implicit view intent that the system resolves.
                if(parseUrl.toString().contains("youtu.be")) {
                    val isInstalled = NXPackageUtil.isAppEnabled(context.packageManager, "com.google.android.youtube")
                    if(isInstalled) {// open in the YouTube app only when it is enabled
                        videoIntent.component = ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity")
                    }
                }
            }
            else -> {
                // no-op
            }
        }

        return videoIntent
    }

    /**
     * The id and group go in as top-level extras, and the button info and message go into one
     * nested bundle. Calling setNotificationMessageBundleExtra later on the same intent replaces
     * that bundle and drops the button info.
     */
    fun setActionInformationBundleExtra(intent: Intent, buttonInfo: NUINotificationButtonInfo, message: NUINotificationMessage, notificationId: Int) {
        intent.putExtra(TOY_PUSH_NOTIFICATION_ID, notificationId)
        intent.putExtra(TOY_PUSH_NOTIFICATION_GROUP, message.group)

        Bundle().also { bundle ->
            bundle.putParcelable(TOY_PUSH_ACTION_BUTTON_INFO, buttonInfo)
            bundle.putParcelable(TOY_PUSH_NOTIFICATION_MESSAGE, message)
            intent.putExtra(TOY_NOTIFICATION_BUNDLE_EXTRA, bundle)
        }
    }

    fun setClickInformationBundleExtra(intent: Intent, message: NUINotificationMessage, isRemotePush: Boolean) {
        val clickBundle = Bundle().apply {
            // The outer key that holds this bundle tells readers whether the push was remote or
            // local. The bundle's contents are the same in both cases.
            putString("google.message_id", message.messageId)
            putString("pushId", message.pushId)
        }

        when(isRemotePush) {
            true -> intent.putExtra(TOY_PUSH_CLICK_EVENT_EXTRA, clickBundle)
            false -> intent.putExtra(TOY_LOCAL_PUSH_CLICK_EVENT_EXTRA, clickBundle)
        }
    }

    fun setNotificationMessageBundleExtra(intent: Intent, message: NUINotificationMessage) {
        Bundle().also { bundle ->
            bundle.putParcelable(TOY_PUSH_NOTIFICATION_MESSAGE, message)
            intent.putExtra(TOY_NOTIFICATION_BUNDLE_EXTRA, bundle)
        }
    }
}
