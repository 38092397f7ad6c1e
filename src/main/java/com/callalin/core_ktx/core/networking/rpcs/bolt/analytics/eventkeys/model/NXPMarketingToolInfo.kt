package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model

/**
 * The marketing tools the service uses (types, e.g. "adjust", "firebaseAnalytics", "nxlog") and the Adjust
 * settings.
 */
data class NXPMarketingToolInfo(
    val types: List<String>? = null,
    val adjustAppToken: String? = null,
    val adjustAppSecret: NXPAppSecretInfo? = null,
) {
    fun getAppSecret(): NXPAppSecretInfo? = adjustAppSecret
}
