package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * One event (title) and its key at each marketing tool.
 */
data class NXPEventKeysInfo(
    val title: String = "",
    val adjustKey: String? = null,
    val fAKey: String? = null,
    val nxLogKey: String? = null,
) {
    /**
     * The key for a vendor type ("adjustKey", "fAKey", "nxLogKey"); null for another type.
     */
    fun getEventKeyWithVendor(vendorType: String): String? = when (vendorType) {
        "adjustKey" -> adjustKey
        "fAKey" -> fAKey
        "nxLogKey" -> nxLogKey
        else -> null
    }
}
