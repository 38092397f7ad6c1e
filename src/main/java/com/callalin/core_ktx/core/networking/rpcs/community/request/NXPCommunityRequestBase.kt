/*
 * Shared base for community requests: each subclass calls the Community server URL and starts with
 * empty header maps.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

internal sealed class NXPCommunityRequestBase: NXPRequest {
    /**
     * Resolved from the config manager singleton when each request object is constructed, not on
     * every access.
     */
    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community)
    /**
     * A new map per instance, so headers added to one request never reach another.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf()
    override val additionalHeaders: Map<String, Any> = emptyMap()
}
