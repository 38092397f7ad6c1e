package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that swallows repeated clicks: a click within MIN_CLICK_INTERVAL of the one
 * before it is ignored, so a double tap does not run an action twice.
 */
abstract class NUIClickListener : View.OnClickListener {
    private var lastClickTime = -MIN_CLICK_INTERVAL

    protected abstract fun onSwallowClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return
        lastClickTime = now
        onSwallowClick(v)
    }

    companion object {
        const val MIN_CLICK_INTERVAL = 600L
    }
}
