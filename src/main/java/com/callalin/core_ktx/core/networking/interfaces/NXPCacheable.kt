package com.callalin.core_ktx.core.networking.interfaces

/**
 * A request whose successful response may be kept and answered again without a network call.
 */
interface NXPCacheable {
    fun getCachedResponse(): NXPResponse?

    fun removeCacheResponse()

    fun saveCacheIfNeeded(response: NXPResponse)
}
