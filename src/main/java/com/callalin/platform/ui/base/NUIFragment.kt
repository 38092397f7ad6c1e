/*
 * Holds the navigation and progress controllers a host injects, plus a one-shot result callback.
 * dispatchSuccessResult or dispatchFailureResult notifies the callback and then clears it, so only
 * the first result reaches it. onDestroy drops all three references.
 */
package com.callalin.platform.ui.base

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import com.callalin.platform.ui.interfaces.NUINavigation
import com.callalin.platform.ui.interfaces.NUIProgress
import com.callalin.platform.ui.model.NUIError

open class NUIFragment : Fragment() {
    var navigationController: NUINavigation? = null
    private var currentProgressController: NUIProgress? = null
    protected val progressController: NUIProgress?
        get() = currentProgressController
    /**
     * Assigned in onCreate from the hosting activity; because it is lateinit, reading it before
     * onCreate throws.
     */
    protected lateinit var applicationContext: Context
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applicationContext = activity.applicationContext
    }

    fun setProgressController(progress: NUIProgress?) {
        currentProgressController = progress
    }

    fun setFragmentCallback(callback: NUIFragmentCallback?) {
        currentFragmentCallback = callback
    }

    override fun onDestroy() {
        super.onDestroy()
        navigationController = null
        currentProgressController = null
        currentFragmentCallback = null
    }

    private var currentFragmentCallback: NUIFragmentCallback? = null

    /**
     * Clearing after the call makes any later dispatch a no-op until setFragmentCallback installs
     * a new callback.
     */
    protected fun dispatchSuccessResult(result: Any = Unit) {
        currentFragmentCallback?.onSuccess(result)
        currentFragmentCallback = null
    }

    protected fun dispatchFailureResult(
        errorCode: Int,
        errorMessage: String,
        platformErrorCode: String? = null
    ) {
        // A null platform code reaches NUIError as an empty string.
        currentFragmentCallback?.onFailure(NUIError(errorCode, errorMessage, platformErrorCode ?: ""))
        currentFragmentCallback = null
    }
}
