package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The game's table on the Gtable server. Only the icon shown on the app-auth login page is read.
 */
data class NXPGtableResponse(
    val appAuthLoginIconUrl: String? = null
) : NXPResponse
