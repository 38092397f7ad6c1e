package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod

/**
 * Stores the player's (guid) answer to a consent placement: agreed or not.
 */
internal class NXPSendUserConsentRequest(
    gid: String,
    guid: String,
    placementCode: String,
    isAgreed: Boolean,
) : NXPUserConsentRequestBase() {
    override val path: String
        get() = "/v1/user-consent"

    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST

    override val requestValues: Map<String, Any> = mapOf(
        "gid" to gid,
        "guid" to guid,
        "placementCode" to placementCode,
        "isAgreed" to isAgreed,
    )
}
