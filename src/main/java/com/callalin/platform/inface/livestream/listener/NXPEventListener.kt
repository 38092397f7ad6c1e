package com.callalin.platform.inface.livestream.listener

/**
 * Receives the livestream events the native module delivers: the event name and its JSON body.
 */
fun interface NXPEventListener {
    fun onMessage(eventName: String, body: String)
}
