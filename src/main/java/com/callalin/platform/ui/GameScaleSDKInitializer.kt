/*
 * Runs one-time app setup when the application lifecycle callback fires. It caches the advertising
 * ID and builds a user-agent string from the package, version, device model, Android release,
 * screen density and pixel size, then stores it in common preferences. Last, it requests the app
 * set ID; the listener only logs the outcome and does not store it.
 */
package com.callalin.platform.ui

import android.app.Application
import android.content.Context
import android.os.Build

import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.android.NXPDeviceListener
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXPDeviceUtil

import kr.co.callalin.mdev.android.util.NXAdsUtil

object GameScaleSDKInitializer {
    /**
     * A Kotlin object is initialized on first access, so this callback is registered only after
     * something touches GameScaleSDKInitializer.
     */
    init {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks {
            initialize(it)
        }
    }

    private fun initialize(application: Application) {
        //광고 ID 초기화
        NXAdsUtil.getAdvertisingIdAfterCaching(application.getApplicationContext(), null);
        initApplicationUserAgent(application.applicationContext)
        val getAppSetIdListener = object : NXPDeviceListener {
            override fun onFailureGetAppSetId(errorCode: Int, errorMessage: String) {
                ToyLog.e("onFailureGetAppSetId() : code[$errorCode], message[$errorMessage]")
            }

            override fun onSuccessGetAppSetId(scope: Int, idValue: String) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[$scope], ID[$idValue]")
            }
        }
        NXPDeviceUtil.processGetAppSetId(application.getApplicationContext(), getAppSetIdListener)
    }

    private fun initApplicationUserAgent(applicationContext: Context) {
        val displayMetrics = applicationContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val density = displayMetrics.density

        applicationContext.let { context ->
            val packageManager = context.packageManager
            val packageName = context.packageName
            // The flag 0 requests no extra package info; versionName can be null, which the string
            // below replaces with Unknown.
            val versionName = packageManager.getPackageInfo(packageName, 0).versionName

            // With density 3.0 and a 1080 by 2400 screen, the string ends in "Density/3.0;
            // 1080x2400)", after the package name, version and device model.
            val userAgent = "$packageName/${versionName ?: "Unknown"} (${Build.MODEL}; Android ${Build.VERSION.RELEASE}; Density/${density}; ${width}x${height})"
            NXToyCommonPreferenceController.getInstance().setUserAgent(userAgent)
        }
    }
}
