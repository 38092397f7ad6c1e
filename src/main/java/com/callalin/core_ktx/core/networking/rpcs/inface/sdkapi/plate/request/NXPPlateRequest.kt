package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.request

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * Gets the service menu (plate) of a group: its title and recipes.
 */
internal class NXPPlateRequest(group: Int) : NXPSdkApiRequestBase() {
    override var authRequestCredential: NXPAuthRequestCredential =
        NXToySessionManager.getInstance().authRequestCredential

    override val path: String
        get() = "/v1/plate"

    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val requestValues: Map<String, Any> = mapOf("group" to group)

    override val additionalHeaders: Map<String, Any>
        get() = emptyMap<String, Any>().updateAuthToken()
}
