/*
 * Decodes a response whose result is an object whose values stay untyped JSON elements.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class ParseCloudCallObjectResponse(val result: Map<String, JsonElement>)
