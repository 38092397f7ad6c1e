package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * Declares no stored fields of its own beyond those inherited from KmmParseObject.
 */
@Serializable
class KmmSurveyPack : KmmParseObject() {
    fun getLocalizedLocales(): List<String> {
        throw NullPointerException()
    }

    fun getPackType(): String {
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        throw NullPointerException()
    }
}
