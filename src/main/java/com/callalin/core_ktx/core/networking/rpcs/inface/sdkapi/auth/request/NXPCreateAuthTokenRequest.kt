package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Asks the SDK API for a new auth-token for the account of the credential (its guid and old token).
 */
internal class NXPCreateAuthTokenRequest(credential: NXPAuthRequestCredential) : NXPSdkApiRequestBase() {
    init {
        authRequestCredential = credential
    }

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.POST

    override val path: String
        get() = "/auth/token"

    override val pathVariable: List<Pair<String, String>>?
        get() = null

    override val requestValues: Map<String, Any>
        get() = mapOf(
            "guid" to (authRequestCredential.guid ?: ""),
            "npToken" to (authRequestCredential.npToken ?: ""),
        )
}
