package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.platform.ui.analytics.eventkeys.providers.adjust.NUIEventKeysAdjust
import com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics.NUIEventKeysFirebaseAnalytics
import com.callalin.platform.ui.analytics.eventkeys.providers.nxlog.NUIEventKeysNXLog

/**
 * Picks the providers of the marketing tools the service uses.
 */
internal object NUIEventKeysProviders {
    /**
     * The providers named in the tool's types, in that order; null when none is named.
     */
    fun getProviders(marketingTool: NXPMarketingToolInfo?): List<NUIEventKeysProvider>? {
        val providers = marketingTool?.types.orEmpty().mapNotNull { type ->
            when (type) {
                "adjust" -> NUIEventKeysAdjust
                "firebaseAnalytics" -> NUIEventKeysFirebaseAnalytics
                "nxlog" -> NUIEventKeysNXLog
                else -> null
            }
        }.distinct()
        return providers.ifEmpty { null }
    }
}
