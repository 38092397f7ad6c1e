package com.callalin.core_ktx.core.networking.rpcs.bolt.security.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * result.status: 1 registered, 2 no device registered, 3 this device not registered, 4 no room for more;
 * result.maxDeviceCount: how many devices the account may register.
 */
data class NXPValidateTrustedDeviceResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {

    data class ResultSet(
        val status: Int = 0,
        val maxDeviceCount: Int = 0
    )
}
