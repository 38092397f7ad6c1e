/*
 * Response for the createNPToken call, marked with PRIVATE crypto like its request; the token is
 * found in result.npToken.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

data class NXPCreateNPTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE

    /**
     * With both defaults, an instance built without values holds an empty npToken rather than
     * null.
     */
    data class ResultSet(
        val npToken: String = ""
    )
}
