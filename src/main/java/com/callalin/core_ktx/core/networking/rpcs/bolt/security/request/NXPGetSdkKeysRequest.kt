package com.callalin.core_ktx.core.networking.rpcs.bolt.security.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server for the SDK's API keys; no parameters besides the common Bolt headers.
 */
class NXPGetSdkKeysRequest : NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/getSdkKeys.nx"

    override val requestValues: Map<String, Any> = emptyMap()
}
