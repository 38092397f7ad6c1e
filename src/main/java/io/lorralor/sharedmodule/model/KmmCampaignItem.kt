package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A campaign participant's KmmCampaignItem record; kept with the participant's details as the server sent it.
 */
@Serializable
class KmmCampaignItem : KmmParseObject()
