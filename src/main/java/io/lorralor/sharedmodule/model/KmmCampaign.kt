/*
 * Serializable campaign type that adds nothing beyond what KmmParseObject defines.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmCampaign : KmmParseObject()
