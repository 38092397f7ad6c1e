package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPCryptoType

/**
 * A request whose body is encrypted with [cryptoType] and [cryptoKey] before it is sent.
 */
interface NXPEncryptable {
    val cryptoType: NXPCryptoType
    val cryptoKey: Long?
}
