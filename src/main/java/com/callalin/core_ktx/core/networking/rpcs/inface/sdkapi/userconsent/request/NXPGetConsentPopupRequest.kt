package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * Gets the consent popup of a placement for the player (guid): its texts, its buttons and the player's answer so far.
 */
internal class NXPGetConsentPopupRequest(
    gid: String,
    placementCode: String,
    guid: String,
    country: String,
    locale: String,
) : NXPUserConsentRequestBase() {
    override val path: String
        get() = "/v1/user-consent/popup"

    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "placementCode" to placementCode,
        "guid" to guid,
        "country" to country,
        "locale" to locale,
    )
}
