package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server for the service's marketing tools and event keys.
 */
class NXPGetEventKeysRequest : NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/getEventKeys.nx"

    override val requestValues: Map<String, Any> = emptyMap()
}
