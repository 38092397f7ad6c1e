package com.callalin.platform.ui.push

/**
 * Push 권한 확인 자원
 */
enum class NUIDeviceNotificationStatus(val code: Int) {
    /**
     * Codes are fixed values, not ordinals. 0 is not used.
     */
    Unknown(-1), Denied(1), Authorized(2)
}
