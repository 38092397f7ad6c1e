package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * A text in several languages: uid names the translation, values maps a locale ("ko_KR") or a language
 * ("ko") to the text.
 */
@Serializable
class _LocalizedStrings(
    private val uid: String? = null,
    private val values: Map<String, String>? = null
) {
    @Transient
    private var cachedString: String? = null

    fun getuid(): String? = uid

    /** The text for the device's locale, else for its language; null when neither is there. */
    fun localizedString(): String? {
        val locale = Platform().fullLocale
        return values?.get(locale) ?: values?.get(locale.substringBefore('_'))
    }

    /** As localizedString; with cached the first answer is kept for later calls. */
    fun getLocalizedString(cached: Boolean): String? {
        if (cached && cachedString != null) return cachedString
        val text = localizedString()
        if (cached) cachedString = text
        return text
    }
}
