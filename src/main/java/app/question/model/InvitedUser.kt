/*
 * Serializable record of an invitation. Campaign, participant, creator, setting and result details
 * are kept as untyped JSON objects, and the rest as strings or flags. Every property is nullable
 * and defaults to null, so an absent key decodes to null instead of failing. It extends KmmModel.
 */
package app.question.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
class InvitedUser(
    val completedUser: JsonObject? = null,
    val campaignParticipant: JsonObject? = null,
    val inviteCode: String? = null,
    val deeplinkURL: String? = null,
    val creator: JsonObject? = null,
    val interviewRequest: JsonObject? = null,
    val inviteSetting: JsonObject? = null,
    val campaign: JsonObject? = null,
    val status: String? = null,
    val allowCodeLogin: Boolean? = null,
    val surveyPack: JsonObject? = null,
    val invitationType: String? = null,
    val participant: JsonObject? = null,
    val campaignGig: JsonObject? = null,
    val userInputName: String? = null,
    val userName: String? = null,
    val verificationType: String? = null,
    val skipEmailCheck: Boolean? = null,
    val email: String? = null,
    val screenerResult: JsonObject? = null
) : KmmModel()
