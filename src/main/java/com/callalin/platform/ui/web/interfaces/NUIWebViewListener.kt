package com.callalin.platform.ui.web.interfaces

import com.callalin.platform.ui.model.NUIError

/**
 * @brief A listener object that you use to manage web page loading and error handling, implement custom behavior.
 * @see NUIWebViewListener.onStartedLoading
 * @see NUIWebViewListener.onFinishedLoading
 * @see NUIWebViewListener.onReceivedError
 */
interface NUIWebViewListener {

    fun onStartedLoading(url: String?)

    fun onFinishedLoading(url: String?)

    fun onReceivedError(url: String?, error: NUIError?)
}
