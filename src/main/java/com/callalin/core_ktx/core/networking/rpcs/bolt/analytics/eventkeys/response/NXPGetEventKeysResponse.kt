package com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.response

import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPEventKeysInfo
import com.callalin.core_ktx.core.networking.rpcs.bolt.analytics.eventkeys.model.NXPMarketingToolInfo

/**
 * The result may be null (an error answer), so callers must check it before use.
 */
data class NXPGetEventKeysResponse(
    val result: ResultSet? = null
) : NXPBoltResponseBase() {

    data class ResultSet(
        val marketingTool: NXPMarketingToolInfo? = null,
        val eventKeys: List<NXPEventKeysInfo>? = null,
    )
}
