package com.callalin.platform.ui.interfaces

import android.view.View

/**
 * A screen with a progress overlay: showProgress and hideProgress toggle the view, and
 * isShowingProgress tells whether it is shown.
 */
interface NUIProgressView<T : View> {
    val progressView: T?

    val isShowingProgress: Boolean
        get() = progressView?.visibility == View.VISIBLE

    fun showProgress() {
        progressView?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView?.visibility = View.GONE
    }
}
