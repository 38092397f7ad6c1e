/*
 * A serializable job that pairs a command ID with an action kept as a raw JSON element. Unlike
 * Command, it has no filter.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class Job(
    val commandID: String,
    val action: JsonElement
)
