/*
 * Drives a test session from the app lifecycle and cloud login. initialize registers this object
 * with the tracker as a lifecycle listener, and login fills KmmIdentityManager and logs in through
 * KmmTOYManager. A successful login starts a five-second check timer, which onAppForeground also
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
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmActionHandler
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmTOYManager
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore
import recorder.ScreenRecorder
import timer.SessionTimer
import timer.TimerScheduler

object NexonGSMTKManager : MTKApplicationTracker.ActivityReadyCallback, KmmActionHandler {

  /**
   * When true, capture prefers the tracker's capture view and needs API 24 or later. When false,
   * the activity's decor view is used on any API level.
   */
  private var screenCaptureEnabled = false

  private object NoOpLogger : (String) -> Unit {
    override fun invoke(message: String) {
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
    var targetView: View? = if (screenCaptureEnabled) surfaceViewForScreenshot else null

    if (targetView == null) {
      val activity = MTKApplicationTracker.getTopActivity()
      targetView = activity?.window?.decorView
      if (targetView == null) {
        return
      }
    }

    // Each call submits at most one JPEG, and capture errors are swallowed.
    runCatching {
      ViewUtils.captureViewAsJpeg(targetView) { screen ->
        ScreenShotStore.add(screen)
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
      if (MTKApplicationTracker.AppLifeCycleListener.isBackground) {
        if (SessionTimer.shouldDismiss()) {
          Log.w("NexonGSMTKManager", "Main timer is going to dismissed!")
          TimerScheduler.cancel("BG_CHECK_TIMER")
        }
      } else {
        // Runs again on every foreground tick, so capture, recording and the session timer are
        // re-invoked every five seconds.
        if (KmmIdentityManager.hasToyToken()) {
          startScreenCaptureTimer()
          ScreenRecorder.start()
          SessionTimer.start()
        }
      }
      // Runs on every tick, whether the app is in the foreground or background.
      MTKApplicationTracker.checkIfAppInBackground()
    }
  }

  private fun startScreenCaptureTimer() {
    // Capture runs only in dev mode, and otherwise any running capture timer is cancelled.
    if (!KmmIdentityManager.isToyEnabledContinuousScreenCapture()) {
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
    KmmTOYManager.handleNXLog(nxLogString)
  }

  fun initialize(context: Context?) {
    val application = resolveApplication(context) ?: return

    MTKApplicationTracker.init(application, this, false)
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
   * A null listener is ignored and the previous one is kept. The listener also gets the shared
   * module's debug messages.
   */
  fun setLogListener(cb: ((String) -> Unit)?) {
    if (cb == null) {
      return
    }

    logger = { result -> cb(result) }
    KmmIdentityManager.setDebugLoggerCallback(cb)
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
    MTKApplicationTracker.app ?: return

    // A repeated login with the same non-null memberSn is skipped unless the previous login failed.
    // A null memberSn always proceeds and is stored as an empty string.
    if (memberSn != null && memberSn == KmmIdentityManager.nexon_guid) {
      return
    }

    // Set before login so that cloud commands arriving during login reach this object.
    KmmTOYManager.actionHandler = this

    KmmIdentityManager.nexon_guid = memberSn ?: ""
    KmmIdentityManager.nexon_np_token = toyToken
    KmmIdentityManager.nexon_service_id = serviceId ?: ""
    KmmIdentityManager.platform = KmmPlatformType.NEXON
    KmmIdentityManager.nexon_os_type = KmmOSType.ANDROID
    KmmIdentityManager.systemType = KmmSystemType.TOY_SDK
    KmmIdentityManager.nexon_streaming_enabled = debugMode
    KmmIdentityManager.nexon_in_app_survey_enabled = forceUpdate
    KmmIdentityManager.nexon_continuous_screen_capture_enabled = devMode
    KmmIdentityManager.environment = KmmEnvironmentType.from(serverEnvironment)
    KmmIdentityManager.serverUrlStr = sdkURL

    logger("lorralor: trying login with user : $memberSn")

    // On failure no timers start; the caller's callback gets the outcome either way.
    KmmTOYManager.login { success, message ->
      if (success) {
        startBackgroundCheckTimer()
      } else {
        KmmIdentityManager.nexon_guid = ""
      }
      callback?.invoke(success, message)
    }
  }
}
