package com.callalin.core_ktx.core.android

import android.content.Intent

import com.callalin.core_ktx.core.log.ToyLog

import java.util.concurrent.ConcurrentHashMap

object NXPActivityResultManager {
    private val activityResultCallbacks: ConcurrentHashMap<Int, ActivityResultCallback> =
        ConcurrentHashMap()

    /**
     * A null callback is ignored and leaves any existing entry. Registering again for the same
     * request code replaces the earlier callback.
     */
    fun registerActivityResultCallback(
        requestCode: Int,
        callback: ActivityResultCallback?
    ) {
        callback?.let { activityResultCallbacks[requestCode] = it }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Removed rather than read, so each callback fires at most once. A request code with no
        // callback is only logged. A result without data reaches the callback as an empty Intent.
        val callback = activityResultCallbacks.remove(requestCode)
        ToyLog.d(
            message = "onActivityResult(). requestCode :" + requestCode + ", callback :" + callback
        )
        callback?.onActivityResult(requestCode, resultCode, data ?: Intent())
    }

    interface ActivityResultCallback {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)
    }
}
