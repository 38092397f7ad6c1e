package com.callalin.platform.ui.web.interfaces

import android.view.View
import android.webkit.WebChromeClient
import com.callalin.platform.ui.web.NUIWebView

/**
 * Lets the chrome client ask for a secondary window and close it; createWindow may return null, so
 * callers must handle having no window.
 */
internal interface NUIWebChromeClientDelegate {
    fun createWindow(): NUIWebView?
    fun closeWindow()

    /** A page's element (e.g. a video) asks for the full screen; the container shows [view] over the page. */
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {}

    /** The element leaves the full screen: the container takes [view] away. */
    fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {}
}
