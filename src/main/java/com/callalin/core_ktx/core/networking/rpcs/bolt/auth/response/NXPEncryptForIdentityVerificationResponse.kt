package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * result.state and result.webToken open the identity verification page.
 */
internal data class NXPEncryptForIdentityVerificationResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {

    data class ResultSet(
        val state: String = "",
        val webToken: String = ""
    )
}
