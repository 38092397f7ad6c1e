/*
 * Decodes a response whose result is an object mapping string keys to booleans, any of which may
 * be null.
 */
package app.question.model

import kotlinx.serialization.Serializable

@Serializable
class ParseCloudCallBooleanResponse(val result: Map<String, Boolean? > )
