package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * The Adjust app secret of the service: its id and the four parts; all 0 when the service has none.
 */
data class NXPAppSecretInfo(
    val secretId: Long = 0,
    val info1: Long = 0,
    val info2: Long = 0,
    val info3: Long = 0,
    val info4: Long = 0,
) {
    enum class AppSecretInfo {
        AppSecretInfoID, AppSecretInfo1, AppSecretInfo2, AppSecretInfo3, AppSecretInfo4
    }
}
