/*
 * Enumerates crypto modes, each carrying the integer code shown.
 */
package com.callalin.core_ktx.core.networking

enum class NXPCryptoType( val value:Int ) {
    NONE(0x00),
    COMMON(0x01),
    PRIVATE(0x02),
    NXCOMSIGNUP(0x03)
}
