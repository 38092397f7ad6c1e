/*
 * Internal contract for a web component: showing a page in an activity, loading by URL or request,
 * back navigation, closing, and registering page-load and close listeners.
 */
package com.callalin.platform.ui.web.legacy.interfaces

import android.app.Activity
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

internal interface INUIWeb {

    var webSettings: NUIWebSettings

    /**
     * Showing and loading each take either a plain URL string or a request object.
     */
    fun show(activity: Activity, url: String)
    fun show(activity: Activity, request: NUIWebURLRequest)

    fun load(url: String)
    fun load(request: NUIWebURLRequest)

    fun canGoBack(): Boolean

    fun goBack()

    fun close()

    fun setWebViewListener(webViewListener: NUIWebViewListener)

    fun setCloseListener(closeListener: () -> Unit)
}
