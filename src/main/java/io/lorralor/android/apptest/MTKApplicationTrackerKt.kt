/*
 * Top-level reference to the top activity's SurfaceView, settable only within this module.
 */
package io.lorralor.android.apptest

import android.annotation.SuppressLint
import android.view.SurfaceView

@SuppressLint("StaticFieldLeak")
var surfaceViewForScreenshot: SurfaceView? = null
    internal set
