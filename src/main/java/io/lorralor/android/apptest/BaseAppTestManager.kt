/*
 * Base for managers that run one main coroutine job at a time on the Default dispatcher and that
 * start the app lifecycle tracker. runJob cancels the previous main job before launching its
 * replacement. commonInit resolves an Application from a Context and registers this manager with
 * MTKApplicationTracker as the foreground/background callback.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.app.Application
import android.content.Context
import io.lorralor.android.apptest.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseAppTestManager: MTKApplicationTracker.ActivityReadyCallback {

    private var mainRepeatJob: Job? = null
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    protected fun runJob(executeCode: suspend CoroutineScope.() -> Unit) {
        cancelJob()
        mainRepeatJob = runSuspendFun(executeCode)
        mainRepeatJob?.start()
    }

    protected fun cancelJob() {
        mainRepeatJob?.cancel()
    }

    /**
     * Jobs launched directly through this method are not stored, so cancelJob does not reach them.
     */
    protected fun runSuspendFun(executeCode: suspend CoroutineScope.() -> Unit): Job {
        return scope.launch(block = executeCode)
    }

    protected fun commonInit(context: Context?, useHoverService: Boolean): Application? {
        Log.d("Creating MTKClient instance...")
        if(context == null){
            Log.d("Aborting lorralor SDK - Context is not available")
            return null
        }
        // An Activity yields its application context. Any other non-Application context yields
        // null, and setup aborts.
        val app = when(context){
            is Application -> { context }
            is Activity -> { context.applicationContext as Application }
            else ->{
                null
            }
        }
        app ?: run {
            Log.d("Aborting lorralor SDK - Application Context is not available")
            return null
        }

        // initializing AppLifeCycle tracker
        MTKApplicationTracker.init(app, this, useHoverService)
        return app
    }
}
