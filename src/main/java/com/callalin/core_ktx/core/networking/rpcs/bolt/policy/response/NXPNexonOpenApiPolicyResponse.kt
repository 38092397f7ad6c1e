/*
 * Models a reply carrying an optional NXPNexonOpenApiEnable result, null by default, with PRIVATE
 * crypto type, so callers must handle a missing result.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model.NXPNexonOpenApiEnable
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
internal class NXPNexonOpenApiPolicyResponse(val result: NXPNexonOpenApiEnable? = null) : NXPBoltResponseBase() {
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE
}
