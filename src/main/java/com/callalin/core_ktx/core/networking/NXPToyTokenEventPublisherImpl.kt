/*
 * Fans token update and delete events out to registered listeners. The object is itself an
 * NXPToyTokenUpdateEvent, so an event raised here is forwarded, with its guid and token, to each
 * listener in registration order.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPToyTokenEventPublisher
import java.util.concurrent.CopyOnWriteArrayList

object NXPToyTokenEventPublisherImpl : NXPToyTokenEventPublisher, NXPToyTokenUpdateEvent{

    /**
     * A copy-on-write list lets listeners be added or removed while an event is being delivered;
     * the running loop keeps iterating its snapshot.
     */
    override val _toyTokenEventListeners: MutableList<NXPToyTokenUpdateEvent> = CopyOnWriteArrayList()

    override fun addToyTokenUpdateEventListener(listener: NXPToyTokenUpdateEvent) {
        // A listener is registered at most once, so it gets each event once.
        if(_toyTokenEventListeners.contains(listener)) return
        _toyTokenEventListeners.add(listener)
    }

    override fun onDeleteToken(guid: String?, npToken: String) {
        _toyTokenEventListeners.forEach {listener ->
            ToyLog.dd("onDeleteToken guid = $guid")
            listener.onDeleteToken(guid, npToken)
        }
    }

    override fun onUpdateToken(guid: String?, npToken: String) {
        _toyTokenEventListeners.forEach {listener ->
            ToyLog.dd("onUpdateToken guid = $guid")
            listener.onUpdateToken(guid, npToken)
        }
    }

    override fun removeToyTokenUpdateEventListener(listener: NXPToyTokenUpdateEvent) {
        _toyTokenEventListeners.remove(listener)
    }
}
