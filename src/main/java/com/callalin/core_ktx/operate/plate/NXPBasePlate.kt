package com.callalin.core_ktx.operate.plate

import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * The plate payload is typed Any?, so callers must cast it themselves.
 */
@ExcludeFromDocs
interface NXPBasePlate {
    /**
     * This method returns PlateInfo.
     * @return A Result containing the Any.
     */
    suspend fun getPlate(group: Int): Result<Any?>
}
