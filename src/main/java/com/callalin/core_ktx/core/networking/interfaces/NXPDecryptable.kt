package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPCryptoType

/**
 * A response whose body arrives encrypted with [cryptoType].
 */
interface NXPDecryptable {
    val cryptoType: NXPCryptoType
}
