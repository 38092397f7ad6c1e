package com.callalin.platform.ui.store

/**
 * Codes for failures inside the SDK's own delivery check. They use the 1000xx block, below the
 * general store codes that start at 100050.
 */
enum class NUIStoreInnerErrorCodeConstants(val rawValue: Int) {
    CheckDeliveryForceStop(100001),
    InvalidDeliveryStatus(100002),
}
