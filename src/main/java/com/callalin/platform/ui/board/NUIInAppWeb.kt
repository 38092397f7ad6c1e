/*
 * Drives an in-app web screen by publishing actions into a state flow that the fragment added in
 * show reads through this same instance. The webSettings and request setters, goBack and close
 * each replace the flow's current value, so only the latest action is held at any time.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import androidx.annotation.UiThread
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NUIInAppWeb {
    /**
     * Nothing in this class writes this flag; canGoBack() simply returns whatever value it holds.
     */
    var canGoBack = false
    var closeListener: (() -> Unit)? = null
    var webViewListener: NUIWebViewListener? = null
    var webSettings: NUIWebSettings = NUIWebSettings()
        set(value) {
            field = value
            screenActionFlow.value = NUIINAppWebScreenAction.SETTING(value)
        }

    var request: NUIWebURLRequest = NUIWebURLRequest("about:blank")
        set(value) {
            field = value
            screenActionFlow.value = NUIINAppWebScreenAction.LOAD(value)
        }

    /**
     * Starts as IDLE, and as a StateFlow it keeps only the newest value, so actions set back to
     * back may be skipped by a slow collector.
     */
    internal val screenActionFlow: MutableStateFlow<NUIINAppWebScreenAction> = MutableStateFlow(NUIINAppWebScreenAction.IDLE)

    fun goBack() {
        screenActionFlow.value = NUIINAppWebScreenAction.GO_BACK
    }

    fun close() {
        screenActionFlow.value = NUIINAppWebScreenAction.CLOSE
    }

    fun canGoBack(): Boolean = canGoBack

    fun load(url: String) {
        // Changes the url on the current request object in place, then reassigns that same object
        // through load so the request setter runs.
        request.apply {
            this.url = url
            load(this)
        }
    }

    fun load(request: NUIWebURLRequest) {
        this.request = request
    }

    @UiThread
    fun show(activity: Activity, url: String) {
        show(activity, NUIWebURLRequest(url))
    }

    @UiThread
    fun show(activity: Activity, request: NUIWebURLRequest) {
        // The fragment is added over the activity's content view inside a main-thread coroutine,
        // tagged with webSettings.tag.
        MainScope()
            .launch {
                activity.apply {
                    fragmentManager.beginTransaction()
                        .add(android.R.id.content, NUIInAppWebFragment.newInstance(this@NUIInAppWeb), webSettings.tag)
                        .commit()
                }
                // This assignment already sets LOAD through the setter; the next line sets LOAD
                // again with the same request.
                this@NUIInAppWeb.request = request
                screenActionFlow.value = NUIINAppWebScreenAction.LOAD(request)
            }
    }
}
