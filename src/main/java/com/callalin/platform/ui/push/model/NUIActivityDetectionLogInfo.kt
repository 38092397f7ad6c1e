/*
 * One activity-detection log record, printed as JSON by toString.
 */
package com.callalin.platform.ui.push.model

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUIActivityDetectionLogInfo(
    val isActivityDetection: Boolean = false,
    val serverToClientTime: String = "",
    var notificationTime: String = "",
    var previousActionInfo: String = "UNKNOWN",
    var afterActionInfo: String = "UNKNOWN",
    var isPushTimeout: Boolean = false
){
    /**
     * This is computed on every read. With the default values it gives "UNKNOWN -> UNKNOWN".
     */
    val actionInfo: String
        get() = "$previousActionInfo -> $afterActionInfo"

    /**
     * Returns "{}" when serialization yields null.
     */
    override fun toString() : String {
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
