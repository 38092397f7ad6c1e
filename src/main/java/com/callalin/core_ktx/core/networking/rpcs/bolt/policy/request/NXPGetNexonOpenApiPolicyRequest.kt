/*
 * Builds the request for /sdk/getNxOpenApiPolicy.nx with the session auth credential and PRIVATE
 * crypto type. It overrides no requestValues, so it carries only what the base class supplies by
 * default.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
internal class NXPGetNexonOpenApiPolicyRequest : NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val path: String = "/sdk/getNxOpenApiPolicy.nx"
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE
}
