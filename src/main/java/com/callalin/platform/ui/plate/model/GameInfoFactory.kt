/*
 * Builds a GameInfo recipe from meta, mapping the game_rating_type code to a GameRating and
 * passing the whole meta map through toJsonString.
 */
package com.callalin.platform.ui.plate.model

internal object GameInfoFactory {
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.GameInfo {
        val ratingStr = meta["game_rating_type"]?.toString().orEmpty()
        // A missing or unrecognised code falls back to ALL, the same as RATING_ALL.
        val rating = when (ratingStr) {
            "RATING_ALL" -> NUIRecipe.GameRating.ALL
            "RATING_12" -> NUIRecipe.GameRating.Y12
            "RATING_15" -> NUIRecipe.GameRating.Y15
            "RATING_TEST" -> NUIRecipe.GameRating.TEST
            "RATING_YOUTH_UNAVAILABLE" -> NUIRecipe.GameRating.JUVENILES
            else -> NUIRecipe.GameRating.ALL
        }
        val ratingNumber = toJsonString(meta)
        return NUIRecipe.GameInfo(title, ratingNumber , rating, code)
    }
}
