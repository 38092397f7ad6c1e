package com.callalin.core_ktx.core.extensions

import android.content.res.Resources

/**
 * Density-independent pixels to pixels on this device's screen, for example 10dp is 20px at
 * density 2.
 */
fun Float.dpToPx(): Float = this * Resources.getSystem().displayMetrics.density
