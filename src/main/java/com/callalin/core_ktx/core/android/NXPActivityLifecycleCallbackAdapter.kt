/*
 * Gives empty bodies for all seven activity lifecycle callbacks. A subclass can then override only
 * the events it needs and register itself as the Application's callbacks.
 */
package com.callalin.core_ktx.core.android

import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class NXPActivityLifecycleCallbackAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
