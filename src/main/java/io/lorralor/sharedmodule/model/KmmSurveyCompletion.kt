/*
 * Serializable record of a survey run: its participant, user, pack and device, whether it
 * finished, and the next section id.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmSurveyCompletion(
    private val campaignParticipant: KmmCampaignParticipant? = null,
    private var user: KmmUser? = null,
    private val surveyPack: KmmSurveyPack? = null,
    private val device: String? = null,
    val isFinished: Boolean = false,
    private val nextSectionId: String? = null
) : KmmParseObject()
