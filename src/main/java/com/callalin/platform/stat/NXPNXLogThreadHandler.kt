/*
 * On first access, lazily starts a single background thread named NXLog and shares a Handler that
 * posts to its looper.
 */
package com.callalin.platform.stat

import android.os.Handler
import android.os.HandlerThread

object NXPNXLogThreadHandler {
    internal val nxlogHandler by lazy {
        HandlerThread("NXLog").apply {
            start()
        }.let {
            Handler(it.looper)
        }
    }

    fun getNxlogHandler(): Handler = nxlogHandler
}
