package com.callalin.platform.ui.web.interfaces

/**
 * A chrome client delegate that can also tell whether its screen was dismissed, so that the page's
 * alerts are dropped once the screen is gone.
 */
internal interface NUIWebChromeClientContainerChecker : NUIWebChromeClientDelegate {
    fun didDismiss(): Boolean
}
