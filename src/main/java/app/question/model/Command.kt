/*
 * A serializable command with an ID string. Its filter and action stay raw JSON elements, so any
 * JSON shape decodes.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class Command(
    val commandID: String,
    val filter: JsonElement,
    val action: JsonElement
)
