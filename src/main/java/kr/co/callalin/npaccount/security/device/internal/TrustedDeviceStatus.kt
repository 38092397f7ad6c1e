/*
 * Pairs a trusted-device status type with the npToken string that comes with it.
 */
package kr.co.callalin.npaccount.security.device.internal

internal data class TrustedDeviceStatus(
    val type: TrustedDeviceStatusType,
    val npToken: String
)
