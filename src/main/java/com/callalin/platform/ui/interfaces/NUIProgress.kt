package com.callalin.platform.ui.interfaces

/**
 * A screen that can show a progress indicator over itself while work runs.
 */
interface NUIProgress {
    fun showProgress()

    fun hideProgress()

    fun isShowingProgress(): Boolean
}
