/*
 * Decodes a response whose result is an object mapping string keys to non-null string values.
 */
package app.question.model

import kotlinx.serialization.Serializable

@Serializable
class ParseCloudCallStringResponse(val result: Map<String, String>)
