/*
 * Builds a POST whose path embeds the wrapped marketType, so a marketType of "x" gives
 * /v1/market/x/products. It sends the product ids, the client id and the device and market
 * countries as request values, and passes the wrapped ticket to NXPStampRequestBase.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi

/**
 * @suppress
 */
internal class NXPStampMarketProductsRequest(
    api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>
) : NXPStampRequestBase(api.api.ticket) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.POST
    override val path: String = "/v1/market/${api.api.marketType}/products"
    override val additionalHeaders: Map<String, Any>? = null
    override val pathVariable: List<Pair<*, *>>? = null
    override var requestValues: Map<String, String> = mapOf(
        "pids" to api.api.pids,
        "client_id" to api.api.clientId,
        "device_country" to api.api.deviceCountry,
        "market_country" to api.api.marketCountry
    )
}
