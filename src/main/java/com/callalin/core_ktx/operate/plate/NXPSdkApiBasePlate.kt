package com.callalin.core_ktx.operate.plate

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.request.NXPPlateRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response.NXPPlateResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * This class implements the NXPBasePlate interface and handles the plate requests by sending a request to the SdkAPI server.
 */
@ExcludeFromDocs
internal object NXPSdkApiBasePlate: NXPBasePlate {

    /**
     * This method returns the plate of the group.
     * @return A Result containing the plate (title and recipes).
     */
    override suspend fun getPlate(
        group: Int
    ): Result<NXPPlateResponse.Plate> {
        // Each call creates a new manager, so this object keeps no state between calls.
        val requestManager = NXPSdkApiRequestManager()
        val request = NXPPlateRequest(group)
        val response = requestManager.execute(request, NXPPlateResponse::class.java)

        // A failure passes through unchanged. On success only the result field is returned.
        return response.map { it.result }
    }
}
