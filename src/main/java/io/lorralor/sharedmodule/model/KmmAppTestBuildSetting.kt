package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * A campaign participant's KmmAppTestBuildSetting record; kept with the participant's details as the server sent it.
 */
@Serializable
class KmmAppTestBuildSetting : KmmParseObject()
