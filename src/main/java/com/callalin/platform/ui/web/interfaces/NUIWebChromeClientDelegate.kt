package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.web.legacy.NUIWebView

/**
 * Lets the chrome client ask for a secondary window and close it; createWindow may return null, so
 * callers must handle having no window.
 */
internal interface NUIWebChromeClientDelegate {
    fun createWindow(): NUIWebView?
    fun closeWindow()
}
