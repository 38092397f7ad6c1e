package com.callalin.core_ktx.security

/**
 * Server codes of the security features.
 */
enum class NXPSecurityErrorCode(val code: Int) {
    /** The service has trusted devices switched off. */
    TRUSTED_DEVICE_CONSOLE_OFF(9300)
}
