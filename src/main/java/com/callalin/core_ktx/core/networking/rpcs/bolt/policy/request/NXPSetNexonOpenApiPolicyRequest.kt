/*
 * Sends a single state value to /sdk/putNxOpenApiPolicy.nx with the session auth credential and
 * PRIVATE crypto type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
internal class NXPSetNexonOpenApiPolicyRequest(state: Int) : NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    /**
     * No range check is made, so any Int goes into the map as is, not just the
     * NXPNexonOpenApiEnable constants 0 to 2.
     */
    override val requestValues = mapOf(Pair("state", state))

    override val path: String = "/sdk/putNxOpenApiPolicy.nx"
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE
}
