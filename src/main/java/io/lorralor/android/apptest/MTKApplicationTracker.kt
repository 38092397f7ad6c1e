/*
 * Tracks the app's activities, its foreground and background changes, and a session id and time
 * range that it writes to shared preferences. init adds a process lifecycle observer and registers
 * activity callbacks. Each resume moves the activity to the end of activityStack, and that last
 * entry is the top activity. Each resume or destroy then refreshes surfaceViewForScreenshot from
 * the top activity's view tree. The observer records when the app goes to background, and the next
 * resume uses that time to decide whether to start a new session id. All of this state is held in
 * this singleton.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.lorralor.android.apptest.utility.Log
import io.lorralor.android.apptest.utility.SharedPreferenceManager
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import java.util.Date
import kotlin.math.roundToLong

object MTKApplicationTracker {
    /**
     * Ordered from least to most recently resumed. An activity appears at most once, because each
     * resume removes it before re-adding it.
     */
    val activityStack = mutableListOf<Activity>()
    var sessionStartTime: Long = 0 // Session start time
    var sessionId: String? = null
    var isNewSession = true
    /**
     * Epoch seconds of the last ON_STOP. The next activity resume clears it.
     */
    var goingBackgroundTime: Long? = null
    var app: Application? = null
        private set
    var mainCallback: ActivityReadyCallback? = null
        private set
    var callbacks: Application.ActivityLifecycleCallbacks? = null
        private set

    /**
     * Set to the fully qualified class name of the first activity created or resumed while the
     * field is null.
     */
    var originalClassName: String? = null

    /**
     * When app is null, the process observer is still added but no activity callbacks are
     * registered.
     */
    fun init(app: Application?, callback: ActivityReadyCallback, useHoverService: Boolean) {
        mainCallback = callback
        this.app = app
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeCycleListener())
        Log.d(":::Initiating MTK Application Tracker...")

        callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.d("onActivityCreated() : ${activity.javaClass.simpleName}")
                if (originalClassName == null) {
                    originalClassName = activity.javaClass.name
                }
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                if (originalClassName == null) {
                    originalClassName = activity.javaClass.name
                }
                Log.d("onActivityResumed() : ${activity.javaClass.simpleName}")

                // Continue Session & update old session id
                if (goingBackgroundTime != null) {
                    // Compare the time spent in background against 10 minutes
                    isNewSession = goingBackgroundTime!! + 600 < Date().time / 1000
                    if (isNewSession) {
                        sessionId = KmmCommonUtil.generateRandomString(12)
                    }
                    // The start time resets on every return from background, whether or not the
                    // session is new.
                    sessionStartTime = Date().time / 1000
                    goingBackgroundTime = null
                }
                activityStack.remove(activity)
                activityStack.add(activity)
                setNewSurfaceView()
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                Log.d("onActivityDestroyed() : ${activity.javaClass.simpleName}")

                // When the last tracked activity is destroyed, the callbacks unregister
                // themselves. No activity events are tracked after that until init runs again.
                if (activityStack.size == 1 && activityStack[0] == activity) {
                    activityStack.clear()
                    app?.unregisterActivityLifecycleCallbacks(callbacks)

                } else {
                    activityStack.remove(activity)
                }
                setNewSurfaceView()
            }
        }
        app?.registerActivityLifecycleCallbacks(callbacks)
    }

    fun getTopActivity(): Activity? {
        return if (activityStack.size > 0) activityStack[activityStack.size - 1] else null
    }

    fun removeSessionLog() {
        sessionStartTime = 0
        sessionId = null
        SharedPreferenceManager.putSessionLog(null)
    }

    /**
     * Builds a map in which log holds [start, end] as strings of epoch seconds. isNew holds the
     * session flag and sid holds the id. If no start time was ever set, the range is ["0", end].
     */
    fun updateSessionLog() {
        val sessionLog: MutableMap<String, Any?> = mutableMapOf()

        // Calculate session end time in seconds
        val sessionEndTime = Date().time / 1000
        // Clamps the start so the range is never inverted. For example, start 2000 and end 1700
        // become 1700 and 1700.
        if (sessionStartTime > sessionEndTime) {
            sessionStartTime = sessionEndTime
        }
        val rangeList = mutableListOf(
            sessionStartTime.toDouble().roundToLong().toString()
        )
        rangeList.add(sessionEndTime.toDouble().roundToLong().toString())

        sessionLog["log"] = rangeList
        sessionLog["isNew"] = isNewSession.toString()
        // Creates an id when none exists, such as after removeSessionLog.
        if (sessionId == null) {
            sessionId = KmmCommonUtil.generateRandomString(12)
        }
        if (sessionId != null) {
            sessionLog["sid"] = sessionId
        }
        SharedPreferenceManager.putSessionLog(sessionLog)
    }

    /**
     * Marks the app as foreground only if any listed process reports IMPORTANCE_FOREGROUND. With
     * no top activity, the flag is left unchanged.
     */
    fun checkIfAppInBackground() {
        val activityManager = getTopActivity()?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if(activityManager != null) {
            val info = activityManager.runningAppProcesses ?: emptyList()
            var isRunning = false
            for (item in info) {
                if (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isRunning = true
                }
            }
            AppLifeCycleListener.isBackground = !isRunning
        }
    }

    class AppLifeCycleListener : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                // Callbacks fire only on a real state change, so repeated events of the same kind
                // are ignored.
                Lifecycle.Event.ON_START -> {
                    if (isBackground) {
                        isBackground = false
                        mainCallback?.onAppForeground()
                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    if (!isBackground) {
                        isBackground = true
                        // This is the timestamp that the next onActivityResumed compares against
                        // the 600-second limit.
                        goingBackgroundTime = Date().time / 1000
                        mainCallback?.onAppBackground()
                    }
                }
                else -> {

                }
            }
        }

        companion object {
            /**
             * Shared by all listener instances. It starts true, so the first process ON_START
             * counts as coming to the foreground.
             */
            var isBackground = true
        }
    }

    interface ActivityReadyCallback {
        fun onAppBackground()
        fun onAppForeground()
    }

    /**
     * Depth-first search that returns the first SurfaceView found in child order. Below API 24 it
     * always returns null.
     */
    internal fun findSurfaceView(view: View): SurfaceView? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null // Return null for devices below API 24
        }

        if (view is SurfaceView) {
            return view
        } else if (view is ViewGroup) {
            val viewGroup = view
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                val surfaceView = findSurfaceView(child)
                if (surfaceView != null) {
                    return surfaceView
                }
            }
        }
        return null
    }

    /**
     * When no activity remains, the shared surface reference becomes null.
     */
    private fun setNewSurfaceView() {
        val activity = getTopActivity()
        val rootView = activity?.window?.decorView
        val surfaceView = rootView?.let { findSurfaceView(it) }
        surfaceViewForScreenshot = surfaceView
    }
}
