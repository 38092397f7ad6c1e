/*
 * Response for the getCountry call; result defaults to null, so callers must check it before
 * reading country or countryCode.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

data class NXPGetCountryResponse(
    val result: ResultSet? = null
) : NXPBoltResponseBase() {

    data class ResultSet(
        val country: String,
        val countryCode: Int
    )
}
