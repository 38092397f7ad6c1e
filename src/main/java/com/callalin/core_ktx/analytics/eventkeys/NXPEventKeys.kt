/*
 * Fetches event keys on the IO dispatcher by sending a get-event-keys request through a fresh bolt
 * request manager. It returns whatever execute yields, with the response class passed as its type
 * token, and no state is kept between calls.
 */
package com.callalin.core_ktx.analytics.eventkeys

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.request.NXPGetEventKeysRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response.NXPGetEventKeysResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NXPEventKeys {
    suspend fun getEventKeys() = withContext(Dispatchers.IO) {
        val manager = NXPBoltRequestManager()
        val requetsInformation: NXPGetEventKeysRequest = NXPGetEventKeysRequest()
        manager.execute(requetsInformation, NXPGetEventKeysResponse::class.java)
    }
}
