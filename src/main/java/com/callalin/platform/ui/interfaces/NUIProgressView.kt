package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen with a progress view over it (added by the screen, hidden at first): showing it blocks the screen
 * while a request runs.
 */
interface NUIProgressView<T : View> {
    val progressView: T

    fun showProgress() {
        progressView.post { progressView.visibility = View.VISIBLE }
    }

    fun hideProgress() {
        progressView.post { progressView.visibility = View.GONE }
    }

    fun isShowingProgress(): Boolean = progressView.visibility == View.VISIBLE
}
