/*
 * Writes messages to logcat under one fixed tag, but only once initLogcatLevel has turned on the
 * debug flag. That happens only when NXPackageUtil reports the toy controller app installed; until
 * then every log method does nothing.
 */
package com.callalin.platform.stat.analytics.util

import android.content.pm.PackageManager
import android.util.Log

import com.callalin.core.util.NXPackageUtil

object NXPNXLogger {
    private val NXLOG_TAG = "[NXLog]"
    /**
     * Starts false and is only ever set to true, so once enabled, logging stays on for the rest of
     * the process.
     */
    private var DEBUG_FLAG = false

    /**
     * A null packageManager leaves the flag unchanged rather than failing.
     */
    fun initLogcatLevel(packageManager: PackageManager?) {
        if (packageManager != null) {
            if (NXPackageUtil.isToyControllerAppInstalled(packageManager)) {
                DEBUG_FLAG = true
            }
        }
    }
    fun d(message: String) {
        if (DEBUG_FLAG) {
            Log.d(NXLOG_TAG, message)
        }
    }

    fun v(message: String) {
        if (DEBUG_FLAG) {
            Log.v(NXLOG_TAG, message)
        }
    }

    fun i(message: String) {
        if (DEBUG_FLAG) {
            Log.i(NXLOG_TAG, message)
        }
    }

    fun w(message: String) {
        if (DEBUG_FLAG) {
            Log.w(NXLOG_TAG, message)
        }
    }

    fun e(message: String) {
        if (DEBUG_FLAG) {
            Log.e(NXLOG_TAG, message)
        }
    }
}
