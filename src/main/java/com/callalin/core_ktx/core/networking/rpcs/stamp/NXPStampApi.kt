package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * Parameters of one Stamp (store) server call. [Sdk] wraps the calls the SDK makes for the game,
 * [Server] the ones made on behalf of the game server; [api] holds the call's own values.
 */
sealed class NXPStampApi<T> {
    abstract val api: T

    data class Sdk<T : SdkApi>(override val api: T) : NXPStampApi<T>()

    data class Server<T : ServerApi>(override val api: T) : NXPStampApi<T>()

    /**
     * Every call carries the store ticket, sent as the x-toy-ticket header.
     */
    sealed class SdkApi {
        abstract val ticket: String

        data class Enter(
            override val ticket: String,
            val marketType: String,
            val projectId: String,
            val packageSuffix: String,
        ) : SdkApi()

        data class CheckCountry(
            override val ticket: String,
            val projectId: String,
            val externalUserId: String,
            val code: String,
        ) : SdkApi()

        data class MarketProducts(
            override val ticket: String,
            val marketType: String,
            val pids: String,
            val clientId: String,
            val deviceCountry: String,
            val marketCountry: String,
        ) : SdkApi()

        data class Product(
            override val ticket: String,
            val marketType: String,
            val productId: String,
        ) : SdkApi()

        data class Issue(
            override val ticket: String,
            val clientId: String,
            val packageName: String,
            val userId: String,
            val userType: String,
            val marketType: String,
            val productId: String,
            val issueType: String,
            val productName: String?,
            val price: String?,
            val productMeta: String?,
            val gameMeta: String,
            val servicePayload: String,
            val stampPayload: String,
            val presentFlag: String?,
            val presentMeta: String?,
            val inflowPath: String?,
            val quantity: Int,
            val cartId: String?,
        ) : SdkApi()

        data class Purchase(
            override val ticket: String,
            val stampId: String,
            val purchaseData: String,
            val deliveryType: String,
        ) : SdkApi()

        data class StampStatus(
            override val ticket: String,
            val stampId: String,
        ) : SdkApi()

        data class Restore(
            override val ticket: String,
            val userId: String,
            val storeVendor: String,
            val marketType: String,
        ) : SdkApi()

        data class PurchaseHistories(
            override val ticket: String,
            val guid: String,
        ) : SdkApi()

        data class SubscriptionIssue(
            override val ticket: String,
            val clientId: String,
            val packageName: String,
            val userId: String,
            val productType: String,
            val marketType: String,
            val gameProductId: String,
            val issueType: String,
            val issueTypeDescription: String,
            val servicePayload: String,
            val servicePayloadSignature: String,
        ) : SdkApi()

        data class SubscriptionLink(
            override val ticket: String,
            val subscriptionTrxId: String,
            val vendorPurchaseData: String,
        ) : SdkApi()

        data class Subscriptions(
            override val ticket: String,
            val userId: String,
        ) : SdkApi()
    }

    sealed class ServerApi {
        abstract val ticket: String

        data class Finish(
            override val ticket: String,
            val stampToken: String,
        ) : ServerApi()
    }
}
