/*
 * Decodes a response whose result field is a JSON array, keeping each element untyped.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class ParseCloudCallArrayResponse(val result: List<JsonElement>)
