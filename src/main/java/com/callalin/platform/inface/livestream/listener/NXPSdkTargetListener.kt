package com.callalin.platform.inface.livestream.listener

/**
 * Receives the livestream messages addressed to an SDK target: the target name and its JSON body.
 */
fun interface NXPSdkTargetListener {
    fun onMessage(sdkName: String, body: String)
}
