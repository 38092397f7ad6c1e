/*
 * Serializable error report: a numeric code and message with optional user, participant, campaign
 * and function context, plus params as raw JSON. Every field defaults to null.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ParseError(
    val code: Int? = null,
    val error: String? = null,
    val userId: String? = null,
    val screenName: String? = null,
    val participantId: String? = null,
    val participantName: String? = null,
    val campaignId: String? = null,
    val campaignName: String? = null,
    val params: JsonObject? = null,
    val functionName: String? = null
)
