/*
 * Drives a test session from the app lifecycle and cloud login. initialize registers this object
 * with the tracker as a lifecycle listener, and login fills AppConfig and logs in through
 * CommandSync. A successful login starts a five-second check timer, which onAppForeground also
 * starts. On each tick while in the foreground with a toy token, the timer calls the one-second
 * screen-capture timer, the recorder and the session timer again. Going to the background cancels
 * capture, stops the recorder and pauses the session timer. The timer keeps ticking until
 * SessionTimer says the session should be dismissed.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import app.cloud.AppConfig
import cloud.CloudListener
import app.cloud.CommandSync
import io.lorralor.sdk.common.util.ViewUtils
import logging.LogBridge
import model.AppStatus
import model.BuildType
import model.Channel
import model.Platform
import recorder.ScreenRecorder
import screenshot.ScreenshotCapture
import timer.SessionTimer
import timer.TimerScheduler

object NexonGSMTKManager : MTKApplicationTracker.LifecycleListener, CloudListener {

  /**
   * When true, capture prefers the tracker's capture view and needs API 24 or later. When false,
   * the activity's decor view is used on any API level.
   */
  private var screenCaptureEnabled = false

  private object NoOpLogger : (String) -> Unit {
    override fun invoke(p1: String) {
      // Intentional no-op default logger.
    }
  }

  private var logger: (String) -> Unit = NoOpLogger

  private fun captureScreenView() {
    if (screenCaptureEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return
    }

    // Falls back to the current activity's decor view when capture is disabled or no capture view
    // is set.
    var targetView: View? = if (screenCaptureEnabled) MTKApplicationTracker.getCaptureView() else null

    if (targetView == null) {
      val activity = MTKApplicationTracker.getCurrentActivity()
      targetView = activity?.window?.decorView
      if (targetView == null) {
        return
      }
    }

    // Each call submits at most one JPEG, and capture errors are swallowed.
    runCatching {
      ViewUtils.captureViewAsJpeg(targetView) { screen ->
        ScreenshotCapture.submit(screen)
      }
    }
  }

  /**
   * An Application is returned as is and an Activity yields its applicationContext. Any other
   * Context type, such as a service, yields null.
   */
  private fun resolveApplication(context: Context?): Application? {
    Log.d("NexonGSMTKManager", "Creating MTKClient instance...")
    val application: Application? =
      if (context == null) {
        Log.d("NexonGSMTKManager", "Aborting lorralor SDK - Context is not available")
        return null
      } else if (context is Application) {
        context
      } else if (context is Activity) {
        context.applicationContext as Application
      } else {
        null
      }
    if (application == null) {
      Log.d("NexonGSMTKManager", "Aborting lorralor SDK - Application Context is not available")
    }
    return application
  }

  private fun startBackgroundCheckTimer() {
    SessionTimer.prepare()
    // Zero delay and a 5000 ms period, so the first check runs immediately.
    TimerScheduler.schedule("BG_CHECK_TIMER", 0L, 5_000L) {
      if (MTKApplicationTracker.isInBackground()) {
        if (SessionTimer.shouldDismiss()) {
          Log.w("NexonGSMTKManager", "Main timer is going to dismissed!")
          TimerScheduler.cancel("BG_CHECK_TIMER")
        }
      } else {
        // Runs again on every foreground tick, so capture, recording and the session timer are
        // re-invoked every five seconds.
        if (AppConfig.hasToyToken) {
          startScreenCaptureTimer()
          ScreenRecorder.start()
          SessionTimer.start()
        }
      }
      // Runs on every tick, whether the app is in the foreground or background.
      MTKApplicationTracker.updateState()
    }
  }

  private fun startScreenCaptureTimer() {
    // Capture runs only in dev mode, and otherwise any running capture timer is cancelled.
    if (!AppConfig.isDevModeEnabled) {
      TimerScheduler.cancel("SCREEN_CAPTURE_TIMER")
      return
    }

    // Because this method is re-invoked each check tick, the log line appears only when the
    // capture timer is not yet scheduled.
    if (!TimerScheduler.isScheduled("SCREEN_CAPTURE_TIMER")) {
      logger("lorralor: screen capture initiated")
    }

    TimerScheduler.schedule("SCREEN_CAPTURE_TIMER", 0L, 1_000L) {
      captureScreenView()
    }
  }

  override fun onAppForeground() {
    startBackgroundCheckTimer()
  }

  override fun onAppBackground() {
    TimerScheduler.cancel("SCREEN_CAPTURE_TIMER")
    ScreenRecorder.stop("app background")
    SessionTimer.pause()
  }

  fun logNxMessage(nxLogString: String) {
    CommandSync.dispatchNxLog(nxLogString)
  }

  fun initialize(context: Context?) {
    val application = resolveApplication(context) ?: return

    MTKApplicationTracker.register(application, this)
  }

  fun onActivityResult(
    activity: Activity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    ScreenRecorder.onActivityResult(requestCode, resultCode, data)
  }

  fun onRequestPermissionsResult(
    activity: Activity,
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray,
  ) {
  }

  fun setScreenCaptureEnabled(enabled: Boolean) {
    screenCaptureEnabled = enabled
  }

  /**
   * A null listener is ignored and the previous one is kept. AppConfig's logger maps a null
   * message to an empty string.
   */
  fun setLogListener(cb: ((String) -> Unit)?) {
    if (cb == null) {
      return
    }

    AppConfig.logger = { value -> cb(value ?: "") }
    logger = { result -> cb(result) }
    LogBridge.setListener(cb)
  }

  fun login(
    serviceId: String?,
    memberSn: String?,
    toyToken: String?,
    sdkURL: String,
    debugMode: Boolean,
    forceUpdate: Boolean,
    devMode: Boolean,
    callback: ((Boolean, String) -> Unit)?,
    serverEnvironment: String,
  ) {
    // Does nothing until initialize has registered an application with the tracker.
    MTKApplicationTracker.getApplication() ?: return

    // A repeated login with the same non-null memberSn is skipped. A null memberSn always proceeds
    // and is stored as an empty string.
    if (memberSn != null && memberSn == AppConfig.memberSn) {
      return
    }

    // Set before login so that cloud commands arriving during login reach this object.
    CommandSync.actionHandler = this

    AppConfig.memberSn = memberSn ?: ""
    AppConfig.toyToken = toyToken
    AppConfig.serviceId = serviceId ?: ""
    AppConfig.platform = Platform.NEXON
    AppConfig.channel = Channel.ANDROID
    AppConfig.environment = AppStatus.TOY_SDK
    AppConfig.isDebugMode = debugMode
    AppConfig.isForceUpdate = forceUpdate
    AppConfig.isDevMode = devMode
    AppConfig.server = BuildType.from(serverEnvironment)
    AppConfig.userCode = sdkURL

    logger("lorralor: trying login with user : $memberSn")

    // On failure no timers start, and the message argument is ignored.
    CommandSync.login { success, _ ->
      if (success) {
        startBackgroundCheckTimer()
      }
    }
  }
}
