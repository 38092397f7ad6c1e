package com.callalin.core_ktx.core.utils

/**
 * Lets the UI layer send an NXLog entry without depending on the NXLog facade.
 */
interface NXPNXLogDelegate {
    fun sendNXLog(type: String, logData: String)
}
