package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A survey pack: its type ("survey", "profile", "interview" ...) and the locales it is translated into.
 */
@Serializable
class KmmSurveyPack(
    val localizedLocales: List<String>? = null,
    val packType: String? = null
) : KmmParseObject() {
    override fun hashCode(): Int = objectId.hashCode()
}
