/*
 * Response for the enterToy call that carries an optional NXPInitialize result and sets cryptoType
 * to NONE, unlike the token response, which uses PRIVATE.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.model.NXPInitialize

data class NXPInitializeResponse(val result: NXPInitialize? = null) : NXPBoltResponseBase() {

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.NONE
}
