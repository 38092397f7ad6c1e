package com.callalin.platform.ui.interfaces

/**
 * A screen that can block itself with a progress indicator while a request runs.
 */
interface NUIProgress {
    fun showProgress()

    fun hideProgress()

    fun isShowingProgress(): Boolean
}
