/*
 * Switches a window to full-screen immersive display. On Android R and later it uses the
 * WindowInsetsController API, and earlier versions get the equivalent deprecated system UI flags.
 * A separate method lets content extend into display cutouts on API 28 and later. Both methods
 * change only the window they are given.
 */
package com.callalin.core_ktx.core.utils

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager.LayoutParams

object NXPUIUtil {
    @JvmStatic
    fun hideSystemUI(window: Window) {
        // Content must be allowed to draw behind the bars first, or hiding them leaves empty
        // insets. A swipe shows the bars only temporarily before they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            // A null controller leaves the bars visible, although decor fitting has already been
            // turned off.
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                it.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // The LAYOUT flags keep content behind the bars, and IMMERSIVE_STICKY matches the
            // swipe-to-show-briefly behaviour of the newer branch.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    @JvmStatic
    fun displayCutoutModeShortEdges(window: Window) {
        // Below API 28 this does nothing. Short-edge mode lets content draw into the cutout on the
        // short edges of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
