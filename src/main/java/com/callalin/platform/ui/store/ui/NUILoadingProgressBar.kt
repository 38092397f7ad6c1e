/*
 * Shows a large spinner centered in a full-screen layout laid over the activity's content, and
 * blocks touches on the activity window while the spinner is up. show and hide both post their
 * work to the main handler from NXActivityUtil, so they run on that thread in the order they were
 * called. The first show builds and attaches the views and remembers the window. A later show
 * reuses them, while hide detaches everything and clears the fields so the next show rebuilds.
 */
package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.callalin.core.util.NXActivityUtil

/**
 * - Loading indicator.
 */
internal class NUILoadingProgressBar {
    private var progressbar: ProgressBar? = null
    private var progressLayout: RelativeLayout? = null
    private var window: Window? = null

    /**
     * With a null activity it returns null before touching any field, so show posts work that does
     * nothing.
     */
    private fun createProgressBar(activity: Activity?): ProgressBar? {
        activity ?: return null

        this.progressbar =
            ProgressBar(activity, null, android.R.attr.progressBarStyleLarge).apply {
                isIndeterminate = false
            }

        // add progress layout
        this.progressLayout =
            RelativeLayout(activity).apply {
                gravity = Gravity.CENTER
                addView(progressbar)
            }
        activity.addContentView(
            progressLayout,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The window is kept so that show can add FLAG_NOT_TOUCHABLE and hide can clear it on the
        // same window.
        this.window = activity.getWindow()
        return progressbar
    }

    fun hide() {
        NXActivityUtil.getMainHandler().post {
            // A hide before any successful show, or a second hide in a row, stops here.
            this.progressbar ?: return@post

            val bar = this.progressbar
            bar?.visibility = View.GONE
            progressLayout?.removeView(this.progressbar)
            (progressLayout?.parent as ViewManager).removeView(progressLayout)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            this.window = null
            this.progressbar = null
            this.progressLayout = null
        }
    }

    fun show(activity: Activity?) {
        NXActivityUtil.getMainHandler().post {
            // show progressbar with window flag
            if (progressbar == null) {
                // If creation returns null, the elvis leaves the posted block before any flag is
                // set.
                this.progressbar = createProgressBar(activity) ?: return@post
            }
            this.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            this.progressbar?.visibility = View.VISIBLE
        }
    }
}
