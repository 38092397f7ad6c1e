package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent

/**
 * Hands npToken updates and deletions on to the registered listeners.
 */
interface NXPToyTokenEventPublisher {
    val _toyTokenEventListeners: MutableList<NXPToyTokenUpdateEvent>

    fun addToyTokenUpdateEventListener(listener: NXPToyTokenUpdateEvent)

    fun removeToyTokenUpdateEventListener(listener: NXPToyTokenUpdateEvent)
}
