package com.callalin.core_ktx.core.networking.rpcs.bolt.security.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase

/**
 * result.apiKeys: key name to API key.
 */
data class NXPGetSdkKeysResponse(
    val result: ResultSet = ResultSet()
) : NXPBoltResponseBase() {

    data class ResultSet(
        val apiKeys: Map<String, String> = emptyMap()
    )
}
