package com.callalin.core_ktx.operate.plate

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response.NXPPlateResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Where the service menu (plate) of a group comes from.
 */
@ExcludeFromDocs
interface NXPBasePlate {
    /**
     * This method returns the plate of the group.
     * @return A Result containing the plate (title and recipes).
     */
    suspend fun getPlate(group: Int): Result<NXPPlateResponse.Plate>
}
