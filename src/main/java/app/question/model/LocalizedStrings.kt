/*
 * Serializable set of mutable text variants, one nullable field per language code.
 */
package app.question.model

import kotlinx.serialization.Serializable

@Serializable
class LocalizedStrings(
    var en: String? = null,
    var ko: String? = null,
    var ja: String? = null,
    var zh: String? = null,
    var es: String? = null
)
