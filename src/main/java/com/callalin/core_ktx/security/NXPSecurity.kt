package com.callalin.core_ktx.security

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.security.request.NXPGetSdkKeysRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.security.response.NXPGetSdkKeysResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The SDK's API keys for the outside services it calls (e.g. "boara", "incart"), as the Bolt server
 * hands them out for this service.
 */
object NXPSecurity {
    suspend fun getSdkKeys(): Result<NXPGetSdkKeysResponse> = withContext(Dispatchers.IO) {
        NXPBoltRequestManager().execute(NXPGetSdkKeysRequest(), NXPGetSdkKeysResponse::class.java)
    }
}
