package com.callalin.core_ktx.lorralor

/**
 * Receives the survey SDK's log lines (MTKSDK.setLogger).
 */
fun interface NXPMTKStringCallback {
    fun op(result: String)
}
