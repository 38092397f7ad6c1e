package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * The plate of a group: its title and recipes, each a type, a title and the type's meta.
 */
data class NXPPlateResponse(
    var result: Plate = Plate()
) : NXPInfaceResponseBase() {
    data class Plate(
        val title: String = "",
        val recipes: List<Recipe> = emptyList(),
    )

    data class Recipe(
        val type: String = "",
        val title: String = "",
        val meta: Map<String, Any?>? = null,
    )
}
