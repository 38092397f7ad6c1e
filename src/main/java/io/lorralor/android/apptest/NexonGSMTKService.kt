/*
 * Runs a foreground service of media-projection type so screen streaming can continue while an
 * ongoing notification is shown. The companion's start and stop share the running flag and the two
 * callbacks with the service instance. start stores the callbacks, sets the flag and launches the
 * service from the current activity. onCreate then posts the notification and runs the streaming
 * callback. stop runs the stop callback once and swaps in a no-op, so the second call from
 * onDestroy does nothing.
 */
package io.lorralor.android.apptest

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap
import res.R

class NexonGSMTKService : Service() {
  private object NoOpStopAction : () -> Unit {
    override fun invoke() {
      // Intentional no-op default callback.
    }
  }

  private object NoOpStartAction : () -> Unit {
    override fun invoke() {
      // Intentional no-op default callback.
    }
  }

  companion object {
    private const val FOREGROUND_NOTIFICATION_ID = 1
    private const val FOREGROUND_CHANNEL_ID = "NexonGSMTK_service_channel"
    private const val FOREGROUND_CHANNEL_NAME = "NexonGSMTK service"

    /**
     * Runs only from startForegroundMode, after startForeground has returned without throwing.
     */
    private var startStreamingCallback: () -> Unit = NoOpStartAction

    private var onStopCallback: () -> Unit = NoOpStopAction

    /**
     * Set before the service is actually created and cleared only in onDestroy, so a second start
     * is ignored until the service is destroyed.
     */
    private var isRunning: Boolean = false

    private object NoOpResetAction : () -> Unit {
      override fun invoke() {
        // Intentional no-op reset callback.
      }
    }

    fun start(
      startStreaming: () -> Unit,
      onStop: () -> Unit,
    ) {
      // Returns before the callbacks are stored, so the first caller's callbacks stay in effect.
      if (isRunning) {
        return
      }

      onStopCallback = onStop
      startStreamingCallback = startStreaming
      // The callbacks are already stored here, so if there is no activity the flag stays false and
      // a later start overwrites them.
      val activity = MTKApplicationTracker.getCurrentActivity() ?: return

      isRunning = true
      val intent = Intent(activity, NexonGSMTKService::class.java)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        activity.startForegroundService(intent)
      } else {
        activity.startService(intent)
      }
    }

    fun stop() {
      if (!isRunning) {
        return
      }
      // The no-op swap means onDestroy's own call does not repeat the stop work. If onDestroy is
      // reached through onTaskRemoved instead, the original callback runs there.
      onStopCallback()
      onStopCallback = NoOpResetAction

      val context = MTKApplicationTracker.getCurrentActivity() ?: return

      val intent = Intent(context, NexonGSMTKService::class.java)
      // Any exception from stopService is swallowed.
      runCatching { context.stopService(intent) }
    }
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    startForegroundMode()
  }

  /**
   * START_NOT_STICKY stops the system from recreating the service after killing it, so the
   * streaming callback does not run again by itself.
   */
  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int,
  ): Int = START_NOT_STICKY

  override fun onDestroy() {
    isRunning = false
    onStopCallback()
    super.onDestroy()
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    super.onTaskRemoved(rootIntent)
    stopSelf()
  }

  override fun stopService(name: Intent?): Boolean {
    onDestroy()
    return super.stopService(name)
  }

  private fun startForegroundMode() {
    // Without a current activity, no notification is posted and the streaming callback never runs.
    MTKApplicationTracker.getCurrentActivity() ?: return

    ensureNotificationChannel()
    // Failures while building the notification or entering foreground are swallowed. Because the
    // streaming callback sits after startForeground, it is skipped in that case.
    runCatching {
      val notification = createForegroundNotification()
      // From API 29 the three-argument overload declares the media-projection foreground type.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(
          FOREGROUND_NOTIFICATION_ID,
          notification,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
        )
      } else {
        startForeground(FOREGROUND_NOTIFICATION_ID, notification)
      }
      startStreamingCallback()
    }
  }

  private fun ensureNotificationChannel() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    val channel =
      NotificationChannel(
        FOREGROUND_CHANNEL_ID,
        FOREGROUND_CHANNEL_NAME,
        NotificationManager.IMPORTANCE_HIGH,
      ).apply {
        description = "NexonGSMTK"
        enableLights(true)
      }
    // The same channel ID is used on every onCreate, and the platform treats re-creating an
    // existing channel as an update rather than a duplicate.
    manager.createNotificationChannel(channel)
  }

  private fun createForegroundNotification(): Notification {
    val icon = packageManager.getApplicationIcon(applicationContext.packageName)
    val iconRes = R.drawable.notification_icon
    // Falls back to the "unknown" string resource when the application label cannot be loaded.
    val title =
      applicationContext?.applicationInfo
        ?.loadLabel(packageManager)
        ?.toString()
        ?: getString(R.string.unknown)

    return createNotificationBuilder()
      .setLargeIcon(icon.toBitmap())
      .setSmallIcon(iconRes)
      .setContentTitle(title)
      .setContentText(getString(R.string.supporting_jailbreak))
      .setStyle(
        NotificationCompat
          .BigTextStyle()
          .bigText(getString(R.string.jailbreak_support_notice)),
      ).setOngoing(true)
      .build()
  }

  /**
   * Before API 26 channels do not exist, so the deprecated builder without a channel ID is used.
   */
  private fun createNotificationBuilder(): NotificationCompat.Builder =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID)
    } else {
      @Suppress("DEPRECATION")
      NotificationCompat.Builder(this)
    }
}
