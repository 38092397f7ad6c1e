/*
 * Builds a GET request to the Boara server's badge endpoint, sending the sender ids as a request
 * value and the API key as a header.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.boara.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

/**
 * The default apiKey is read once at construction, while baseUrl is looked up again on every
 * access.
 */
class NXPNewRecordNumRequest(
    senderIds: String,
    apiKey: String = NXPApplicationConfigManager.getInstance().boaraApiKey
) : NXPInfaceRequestBase() {

    override val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.BoaraServer)

    override val path: String
        get() = "/box-api/v1/badge"

    /**
     * Null because the path is a fixed string with nothing to fill in.
     */
    override val pathVariable: List<Pair<String, String>>? = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val requestValues: Map<String, Any> = mapOf(
        "senderIds" to senderIds
    )

    /**
     * The API key is the one the caller passes (the SDK key the server serves), else the configured one.
     */
    override val additionalHeaders: Map<String, Any> = mapOf(
        "x-inface-api-key" to apiKey
    )
}
