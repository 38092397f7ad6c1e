package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SdkApi server for a new auth token for the signed-in account's npToken.
 */
internal class NXPCreateAuthTokenRequest(
    override var authRequestCredential: NXPAuthRequestCredential,
) : NXPSdkApiRequestBase() {
    override val path: String
        get() = "/v1/auth/token"

    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST

    override val requestValues: Map<String, Any> = mapOf(
        "guid" to (authRequestCredential.guid ?: ""),
        "npToken" to (authRequestCredential.npToken ?: ""),
    )
}
