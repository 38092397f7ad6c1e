package com.callalin.core_ktx.core.networking

/**
 * Result of an enqueued request, delivered on the main thread.
 */
interface NXPNetworkCallback<T> {
    fun onSuccess(response: T)

    fun onFailure(error: NXPError)
}
