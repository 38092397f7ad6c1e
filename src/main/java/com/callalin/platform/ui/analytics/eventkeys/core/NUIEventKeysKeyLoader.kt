package com.callalin.platform.ui.analytics.eventkeys.core

import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPAppSecretInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPEventKeysInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse

/**
 * The `NUIEventKeysKeyLoader` class is an `object` responsible for loading and managing event keys and marketing tool information.
 *
 */
internal object NUIEventKeysKeyLoader {
    /**
     * Stays null until setEventKeys runs, so every lookup returns null or 0 before then.
     */
    private var eventKeys: List<NXPEventKeysInfo>? = null
    private var marketingTool: NXPMarketingToolInfo? = null

    /**
     * Set the event keys and marketing tool information contained on given [NXPGetEventKeysResponse].
     * @param response NXPGetEventKeysResponse
     */
    fun setEventKeys(response: NXPGetEventKeysResponse) {
        // A response with no result clears both the keys and the marketing tool, dropping anything
        // loaded earlier.
        eventKeys = response.result?.eventKeys?.toList()
        marketingTool = response.result?.marketingTool
    }

    /**
     * Retrieve the event key associated with a event title and event key vendor type.
     * @param eventTitle The title of the event.
     * @param vendorType The vendor type.
     * @return The event key associated with the event title and vendor type, or `null` if not found.
     */
    fun getEventKey(eventTitle: String, vendorType: String): String? {
        // The first entry whose title matches wins, and later duplicates are ignored. Returns null
        // if keys were never loaded or the title is absent.
        return eventKeys?.find { it.title == eventTitle }?.getEventKeyWithVendor(vendorType)
    }

    /**
     * Get the Adjust application token.
     * @return The Adjust application token, or `null` if not available.
     */
    fun getAdjustAppToken() = marketingTool?.adjustAppToken

    /**
     * Get the available secret info.
     * @param secretInfo The NXPAppSecretInfo from which secret info need to retrieve.
     * @return The secret info, or `0` if not available.
     */
    fun getSecretInfo(secretInfo: NXPAppSecretInfo.AppSecretInfo) : Long {
        // Returns 0 unless all five values are positive, so callers never get a partial set. For
        // example, if info3 is 0, every query returns 0, even for secretId.
        return if (marketingTool != null && isAppSecretAvailable()) {
            when(secretInfo) {
                NXPAppSecretInfo.AppSecretInfo.AppSecretInfoID -> marketingTool?.getAppSecret()?.secretId ?: 0
                NXPAppSecretInfo.AppSecretInfo.AppSecretInfo1 -> marketingTool?.getAppSecret()?.info1 ?: 0
                NXPAppSecretInfo.AppSecretInfo.AppSecretInfo2 -> marketingTool?.getAppSecret()?.info2 ?: 0
                NXPAppSecretInfo.AppSecretInfo.AppSecretInfo3 -> marketingTool?.getAppSecret()?.info3 ?: 0
                NXPAppSecretInfo.AppSecretInfo.AppSecretInfo4 -> marketingTool?.getAppSecret()?.info4 ?: 0
            }
        } else {
            0
        }
    }

    /**
     * Check App Secrets is available or not.
     * @return `true` if available, and `false` if not.
     */
    fun isAppSecretAvailable() = marketingTool != null && (marketingTool?.getAppSecret()?.secretId ?: 0L) > 0L
            && (marketingTool?.getAppSecret()?.info1 ?: 0L) > 0L
            && (marketingTool?.getAppSecret()?.info2 ?: 0L) > 0L
            && (marketingTool?.getAppSecret()?.info3 ?: 0L) > 0L
            && (marketingTool?.getAppSecret()?.info4 ?: 0L) > 0L
}
