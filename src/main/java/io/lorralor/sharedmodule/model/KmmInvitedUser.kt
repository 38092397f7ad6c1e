package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A user invited into a campaign: the participant record made for the invitation and its campaign.
 */
@Serializable
class KmmInvitedUser(
    val participantId: String? = null,
    val campaignObject: KmmCampaign? = null
) : KmmParseObject()
