/*
 * Builds an Android Notification from a push message. It fills the shared NotificationCompat
 * builder with HTML-parsed title and body, small icon, color and a tap intent that carries the
 * message as extras. It then picks an expanded layout from the style type (big text, big picture,
 * or custom video or banner RemoteViews), adds up to three action buttons, and sets sound or
 * channel by OS version. Images are downloaded only for http URLs and scaled to dimension
 * resources; a failed image download falls back to big text. Because the builder is a field,
 * setGroup must run before build, and values from an earlier build stay on it unless overwritten.
 */
package com.callalin.platform.ui.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Html
import android.text.Spanned
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.callalin.core_ktx.core.extensions.isValidHttpUrl
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.push.model.NUINotificationActionInfo
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.NUINotificationStyleInfo
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Each instance keeps one builder, so repeated build calls on the same instance accumulate
 * settings such as actions and custom views.
 */
internal class NUINotificationBuilder(val context: Context) {

    /**
     * Only the first three entries of buttonInfoList are examined, so skipped entries still use up
     * a slot.
     */
    private val MAX_ACTION_SIZE = 3
    private val CONNECTION_TIMEOUT_SIZE = 3000
    /**
     * Created with an empty channel id; on Android O and later build replaces it with
     * setChannelId.
     */
    private var compatBuilder : NotificationCompat.Builder = NotificationCompat.Builder(context, "")

    /**
     * Null or non-http URLs return null without a network call, and a failed download becomes null
     * through getOrNull, so callers only ever see a bitmap or null.
     */
    private suspend fun downloadImage(imgUrl: String?): Bitmap? {
        return if (imgUrl?.isValidHttpUrl() == true) {
            NXPNetworkManager.downloadBitmap(url = imgUrl!!).getOrNull()
        } else {
            null
        }
    }

    @SuppressLint("DiscouragedApi")
    private fun isExistSoundFile(context: Context, sound: String): Boolean {
        // getIdentifier yields 0 when no raw resource has this name, so a nonzero id means the
        // sound is bundled with the app.
        val resourceId = context.resources.getIdentifier(sound, "raw", context.packageName)
        return resourceId != 0
    }

    /**
     * Null or empty input returns null, so build's fallback to "" ends up clearing the text rather
     * than setting an empty string.
     */
    private fun fromHtml(message: String?): Spanned? {
        if (message.isNullOrEmpty()) {
            return null
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(message)
        }
    }

    /**
     * Scales to exactly the requested size without keeping the aspect ratio and without filtering;
     * non-positive sizes give null.
     */
    private fun resizeBitmapImage(source: Bitmap?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (source == null || reqWidth <= 0 || reqHeight <= 0) {
            return null
        }

        return Bitmap.createScaledBitmap(source, reqWidth, reqHeight, false)
    }

    /**
     * Shrinks by one whole-number factor on both sides, keeping the aspect ratio; an image that
     * already fits is returned unchanged.
     */
    private fun samplingBitmapImage(source: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        if (source == null || maxWidth <= 0 || maxHeight <= 0) {
            return null
        }

        val bWith = source.width
        val bHeight = source.height

        if (bWith <= maxWidth && bHeight <= maxHeight) {
            return source
        }

        // Factors are rounded up so both sides end within bounds. With 1000x500 and bounds
        // 400x300, ratios are 3 and 2, ratio is 3, and the result is 333x167.
        val withRatio = ceil((bWith.toFloat()) / maxWidth).toInt()
        val heightRatio = ceil((bHeight.toFloat()) / maxHeight).toInt()
        val ratio = max(withRatio, heightRatio).toFloat()
        val newWidth = (bWith / ratio).roundToInt()
        val newHeight = (bHeight / ratio).roundToInt()

        return resizeBitmapImage(source, newWidth, newHeight)
    }

    /**
     * An empty URL skips the download entirely.
     */
    private suspend fun getLargeIconBitmap(iconUrl: String): Bitmap? {
        return if (iconUrl.isNotEmpty()) {
            downloadImage(iconUrl)
        } else {
            null
        }
    }

    /**
     * Falls back to the subject when the expanded title is null or empty; the result is null if
     * both are missing.
     */
    private fun getAvailableTitleInExpandedNotification(message: NUINotificationMessage): String?{
        return if (message.bigContentTitle == null || message.bigContentTitle!!.isEmpty()) {
            message.subject
        } else {
            message.bigContentTitle!!
        }
    }

    private fun getAvailableBodyInExpandedNotification(message: NUINotificationMessage): String?{
        return if (message.bigContentText == null || message.bigContentText!!.isEmpty()) {
            message.body
        } else {
            message.bigContentText!!
        }
    }

    /**
     * Returns the shared builder, so anything the caller sets on it also applies to the next
     * build.
     */
    fun setGroup(groupName: String): NotificationCompat.Builder {
        compatBuilder.setGroup(groupName)
        return compatBuilder
    }

    suspend fun build(context: Context, message: NUINotificationMessage, isRemotePush: Boolean, notificationId: Int) : Notification {

        // A null body or subject becomes "", which fromHtml turns into null.
        compatBuilder.setContentText(fromHtml(message.body ?: ""))
        compatBuilder.setContentTitle(fromHtml(message.subject ?: ""))
        compatBuilder.setSmallIcon(message.iconResource)
        compatBuilder.setAutoCancel(true)
        compatBuilder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
        // A color of 0 is read as unset, leaving the builder's existing color.
        if(message.color != 0)
            compatBuilder.setColor(message.color)

        // set launch activity intent to show the activity when the user taps the notification
        var intent = NUIBaseFcmMessagingServiceImpl.customPushIntent ?: NUINotificationIntentBuilder().getLaunchingIntent(context)
        // When neither a custom nor a launching intent exists, the notification gets no tap
        // action.
        intent?.let {
            // Works on a copy so the shared customPushIntent is not modified by the extras added
            // below.
            val uniqueLaunchingIntent = Intent(it)
            // create uniquePushRequestCode
            val requestCode = NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
            val intentBuilder = NUINotificationIntentBuilder()
            intentBuilder.setNotificationMessageBundleExtra(uniqueLaunchingIntent, message)
            intentBuilder.setClickInformationBundleExtra(uniqueLaunchingIntent, message, isRemotePush)
            // PendingIntent matching ignores extras, so the distinct action and request code keep
            // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification's intent.
            uniqueLaunchingIntent.action = requestCode.toString()

            // Android S and later require an explicit mutability flag on PendingIntents.
            var pendingFlag = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
            val pi = PendingIntent.getActivity(context, requestCode, uniqueLaunchingIntent, pendingFlag)
            compatBuilder.setContentIntent(pi)
        }

        // Note:
        // If an image fails to be downloaded for Image Type PUSH notifications,
        // it is replaced with a normal PUSH notification.
        val style = message.styleInfo!!
        // message.styleInfo must be non-null; the assertion above throws otherwise.
        when (style.styleType) {
            NUINotificationStyleInfo.StyleType.Normal -> {
                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                        .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                )
                // A failed icon download passes null here, clearing any large icon.
                if(message.iconUrl != null) {
                    val largeIcon = getLargeIconBitmap(message.iconUrl!!)
                    compatBuilder.setLargeIcon(largeIcon)
                }
            }
            NUINotificationStyleInfo.StyleType.Image -> {
                // bigPictureImageInfo must be non-null; a null imgUrl just produces a null bitmap
                // and the big text fallback.
                val bitmap = downloadImage(message.bigPictureImageInfo!!.imgUrl)
                val reqWidth = context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width)
                val reqHeight = context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)
                // A null bitmap, from a failed download or zero bounds, selects the BigTextStyle
                // branch below.
                samplingBitmapImage(bitmap, reqWidth, reqHeight)?.let {
                    compatBuilder.setStyle(
                        NotificationCompat.BigPictureStyle()
                            .bigPicture(it)
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                            .setSummaryText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                    )
                } ?: run {
                    compatBuilder.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                            .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                    )
                }
                // Unlike the Normal branch, a failed icon download leaves the previous large icon
                // in place.
                if(message.iconUrl != null) {
                    val largeIcon = getLargeIconBitmap(message.iconUrl!!)
                    largeIcon?.let {
                        compatBuilder.setLargeIcon(it)
                    }
                }
            }
            NUINotificationStyleInfo.StyleType.Video -> {
                compatBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
                val videoViewLayout = RemoteViews(context.packageName, R.layout.nxp_notification_video_expanded_view_light)
                videoViewLayout.setTextViewText(R.id.nxp_notification_video_expanded_title, fromHtml(getAvailableTitleInExpandedNotification(message)))
                videoViewLayout.setTextViewText(R.id.nxp_notification_video_expanded_body, fromHtml(getAvailableBodyInExpandedNotification(message)))
                // The thumbnail is sampled to the same bounds as the Image style.
                var bitmap = downloadImage(message.bigPictureImageInfo!!.imgUrl)?.let { bitmap ->
                    val reqWidth = context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_width)
                    val reqHeight = context.resources.getDimensionPixelSize(R.dimen.notification_bitmap_image_max_height)
                    samplingBitmapImage(bitmap, reqWidth, reqHeight)
                }
                // The thumbnail and play button appear only with both a thumbnail and a non-empty
                // video URL; otherwise the error text shows and the video area is hidden.
                if(bitmap != null && message.url != null && message.url!!.isNotEmpty()){
                    videoViewLayout.setImageViewBitmap(R.id.nxp_notification_thumbnail_image_view, bitmap)
                    var playIntent: Intent? = null
                    // Without a video URL type the play button gets no click intent but stays
                    // visible.
                    if(message.videoUrlType != null) {
                        playIntent = NUINotificationIntentBuilder().getVideoIntent(context, message.url!!, message.videoUrlType!!)
                    }
                    val pendingFlag = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    else
                        PendingIntent.FLAG_UPDATE_CURRENT
                    if (playIntent != null) videoViewLayout.setOnClickPendingIntent(
                        R.id.nxp_notification_play_button,
                        PendingIntent.getActivity(context,
                            NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context),
                            playIntent,
                            pendingFlag)
                    )
                    videoViewLayout.setViewVisibility(R.id.nxp_notification_network_error_layout, View.GONE)
                }else {
                    // The same offline text is shown for any cause, including a missing URL.
                    videoViewLayout.setTextViewText(R.id.nxp_notification_video_expanded_network_error_msg, "The Internet connection appears to be offline.")
                    videoViewLayout.setViewVisibility(R.id.nxp_notification_video_layout, View.GONE)
                }

                compatBuilder.setCustomBigContentView(videoViewLayout)
            }
            NUINotificationStyleInfo.StyleType.Banner -> {
                // Banner images use these separate dimensions and are stretched to them exactly by
                // resizeBitmapImage.
                val reqWidth = context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_width)
                val reqHeight = context.resources.getDimensionPixelSize(R.dimen.notification_banner_view_image_max_height)
                val bannerViewLayout = RemoteViews(context.packageName, R.layout.nxp_notification_banner_image_view_light)
                message.bigPictureImageInfo?.let { pictureInfo ->
                    pictureInfo.imgUrl?.let {
                        val bitmap = downloadImage(it)
                        var sampleImg = resizeBitmapImage(bitmap, reqWidth, reqHeight)
                        // The custom banner views are set only when the image downloads; otherwise
                        // only the big text style below applies.
                        sampleImg?.let { sample ->
                            bannerViewLayout.setImageViewBitmap(R.id.banner_image_view, sample)
                            compatBuilder.setCustomContentView(bannerViewLayout)
                            compatBuilder.setCustomBigContentView(bannerViewLayout)
                        }
                    }
                }
                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                        .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                )
                if(message.iconUrl != null) {
                    val largeIcon = getLargeIconBitmap(message.iconUrl!!)
                    compatBuilder.setLargeIcon(largeIcon)
                }
            }
            NUINotificationStyleInfo.StyleType.GIF -> {
                compatBuilder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(fromHtml(getAvailableBodyInExpandedNotification(message)))
                        .setBigContentTitle(fromHtml(getAvailableTitleInExpandedNotification(message)))
                )
                if(message.iconUrl != null) {
                    val largeIcon = getLargeIconBitmap(message.iconUrl!!)
                    compatBuilder.setLargeIcon(largeIcon)
                }
            }
        }

        // Notification Actions
        if( style.styleType != NUINotificationStyleInfo.StyleType.Banner
            && message.buttonInfoList != null
            && !message.buttonInfoList.isNullOrEmpty()) {
            // Banner notifications get no action buttons. With five buttons, only indices 0 to 2
            // are checked.
            val actionSize = minOf(message.buttonInfoList!!.size, MAX_ACTION_SIZE)
            for(i in 0 until actionSize) {
                val buttonInfo = message.buttonInfoList!![i]
                // NotDefined buttons add nothing but still count toward the limit.
                if(buttonInfo.actionInfo.action != NUINotificationActionInfo.Action.NotDefined) {
                    // Each action gets the current request code for its own PendingIntent.
                    val requestCode = NUINotificationSharedPreferenceUtils.getCurrentRequestCode(context)
                    val action: NotificationCompat.Action = NUINotificationActionBuilder().build(context, buttonInfo, message, notificationId, requestCode)
                    compatBuilder.addAction(action)
                }
            }
        }

        // Sound setting
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O, priority and sound live on the notification; from O on, the
            // channel supplies them.
            compatBuilder.priority = NotificationCompat.PRIORITY_HIGH
            // A custom sound is used only when a raw resource of that name exists; otherwise the
            // system default plays.
            if( message.sound != null && message.sound!!.isNotEmpty() && isExistSoundFile(context, message.sound!!) ){
                // The URI points at the app's raw resource by name, for example a sound "chime"
                // resolves to raw/chime.
                val soundUri: Uri = Uri.parse("android.resource://${context.packageName}/raw/${message.sound}")
                compatBuilder.setSound(soundUri)
            } else {
                compatBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            }
        } else {
            // The channel chosen from the sound name decides sound on Android O and later; a null
            // channel id makes the assertion below throw.
            val channelId = NUINotificationManager.getChannelId(context, message.sound)
            compatBuilder.setChannelId(channelId!!)
        }

        // The builder keeps every value set here after build returns.
        return compatBuilder.build()
    }
}
