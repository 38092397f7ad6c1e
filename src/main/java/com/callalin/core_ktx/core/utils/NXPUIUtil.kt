package com.callalin.core_ktx.core.utils

import android.os.Build
import android.view.Window
import android.view.WindowManager.LayoutParams

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object NXPUIUtil {
    @JvmStatic
    fun hideSystemUI(window: Window) {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Content must be allowed to draw behind the bars first, or hiding them leaves empty
        // insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
        // A swipe shows the bars only temporarily before they hide again.
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    @JvmStatic
    fun displayCutoutModeShortEdges(window: Window) {
        // Display cutout modes exist only from API 28, so older versions keep the default mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: LayoutParams = window.attributes
            lp.layoutInDisplayCutoutMode = LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
