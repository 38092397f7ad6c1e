/*
 * Maps stamp delivery kinds to their raw strings NORMAL and RESTORE.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

enum class NXPStampDeliveryType(val rawValue: String) {
    Normal("NORMAL"),
    Restore("RESTORE")
}
