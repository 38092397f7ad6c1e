package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * result.authToken: the new token (null when the answer carries none).
 */
data class NXPCreateAuthTokenResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {

    data class ResultSet(
        val authToken: String? = null
    )
}
