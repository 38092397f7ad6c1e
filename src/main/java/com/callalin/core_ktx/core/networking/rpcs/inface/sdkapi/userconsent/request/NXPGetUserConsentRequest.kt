package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * Gets the player's (guid) answer to a consent placement.
 */
internal class NXPGetUserConsentRequest(
    gid: String,
    guid: String,
    placementCode: String,
) : NXPUserConsentRequestBase() {
    override val path: String
        get() = "/v1/user-consent"

    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "guid" to guid,
        "placementCode" to placementCode,
    )
}
