package com.callalin.platform.ui.base

import android.view.View

/**
 * Sets a click listener that ignores a click coming within NUIClickListener.MIN_CLICK_INTERVAL of the one before.
 */
fun View.setOnSwallowClickListener(listener: (View) -> Unit) {
    setOnClickListener(object : NUIClickListener() {
        override fun onSwallowClick(v: View) {
            listener(v)
        }
    })
}
