package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Common part of a Bolt (.nx) response: errorCode 0 means success, the call's data is in the
 * subclass's result. Bodies are encrypted with the COMMON key unless a response says otherwise.
 */
abstract class NXPBoltResponseBase : NXPResponse, NXPDecryptable {
    var errorCode: Int = 0
    var errorText: String? = null
    var errorDetail: String? = null

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.COMMON
}
