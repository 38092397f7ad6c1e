/*
 * Maps each stamp operation to a request-and-response pair and hands the pair to a request manager
 * for execution. Every method takes an NXPStampApi whose type argument names exactly one
 * operation, so a caller cannot pass parameters built for one call into another. Each method wraps
 * that value in its matching request type, then calls execute with the request and the Class of
 * the response it expects. The methods share no state and keep none between calls, so this file
 * imposes no order on them.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampCheckCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampEnterRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampFinishRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampMarketProductsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampProductInfoRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseHistoriesRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampStatusRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionLinkRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampCheckCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampEnterResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampFinishResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampMarketProductsResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseHistoriesResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionLinkResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionsResponse

/**
 * Has no fields or constructor arguments, so callers may create as many instances as they like.
 * Each call is a suspend function and must run inside a coroutine or another suspend function.
 */
class NXPStampApiService {
    /**
     * Each call builds a new NXPStampRequestManager, so no manager state carries from one request
     * to the next. The inferred return type is whatever execute yields when given the response
     * Class passed here.
     */
    suspend fun checkCountry(api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>) =
        NXPStampRequestManager().execute(NXPStampCheckCountryRequest(api), NXPStampCheckCountryResponse::class.java)

    suspend fun enter(api: NXPStampApi<NXPStampApi.SdkApi.Enter>) =
        NXPStampRequestManager().execute(NXPStampEnterRequest(api), NXPStampEnterResponse::class.java)

    /**
     * This is the only method whose type argument comes from NXPStampApi.ServerApi rather than
     * NXPStampApi.SdkApi, so its api value is built from the ServerApi side.
     */
    suspend fun finish(api: NXPStampApi<NXPStampApi.ServerApi.Finish>) =
        NXPStampRequestManager().execute(NXPStampFinishRequest(api), NXPStampFinishResponse::class.java)

    suspend fun issue(api: NXPStampApi<NXPStampApi.SdkApi.Issue>) =
        NXPStampRequestManager().execute(NXPStampIssueRequest(api), NXPStampIssueResponse::class.java)

    suspend fun marketProducts(api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>) =
        NXPStampRequestManager().execute(NXPStampMarketProductsRequest(api), NXPStampMarketProductsResponse::class.java)

    /**
     * The method name does not match the request type it builds: product wraps its api in
     * NXPStampProductInfoRequest and expects NXPStampProductInfoResponse. Search for the
     * ProductInfo names when tracing it.
     */
    suspend fun product(api: NXPStampApi<NXPStampApi.SdkApi.Product>) =
        NXPStampRequestManager().execute(NXPStampProductInfoRequest(api), NXPStampProductInfoResponse::class.java)

    suspend fun purchase(api: NXPStampApi<NXPStampApi.SdkApi.Purchase>) =
        NXPStampRequestManager().execute(NXPStampPurchaseRequest(api), NXPStampPurchaseResponse::class.java)

    suspend fun purchaseHistories(api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>) =
        NXPStampRequestManager().execute(NXPStampPurchaseHistoriesRequest(api), NXPStampPurchaseHistoriesResponse::class.java)

    suspend fun restore(api: NXPStampApi<NXPStampApi.SdkApi.Restore>) =
        NXPStampRequestManager().execute(NXPStampRestoreRequest(api), NXPStampRestoreResponse::class.java)

    /**
     * stampStatus builds NXPStampStatusRequest and NXPStampStatusResponse, so its names differ
     * from the method name in the same way as product.
     */
    suspend fun stampStatus(api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>) =
        NXPStampRequestManager().execute(NXPStampStatusRequest(api), NXPStampStatusResponse::class.java)

    suspend fun subscriptionIssue(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>) =
        NXPStampRequestManager().execute(NXPStampSubscriptionIssueRequest(api), NXPStampSubscriptionIssueResponse::class.java)

    suspend fun subscriptionLink(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>) =
        NXPStampRequestManager().execute(NXPStampSubscriptionLinkRequest(api), NXPStampSubscriptionLinkResponse::class.java)

    /**
     * A new operation is added the same way: declare its request and response types, then add a
     * method here that pairs them under its own NXPStampApi type argument.
     */
    suspend fun subscriptions(api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>) =
        NXPStampRequestManager().execute(NXPStampSubscriptionsRequest(api), NXPStampSubscriptionsResponse::class.java)
}
