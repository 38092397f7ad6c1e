/*
 * Wraps the Play Billing BillingClient in suspend functions that return Result values or a
 * GoogleStorePurchaseResult. startServiceConnection must run first, because it builds the client
 * with this object as the purchases listener. Until setup succeeds, every guarded call returns
 * notInitializedError. initiatePurchaseFlow stores its continuation along with requestProductId
 * and requestStampId, then waits for the client to call onPurchasesUpdated. That callback either
 * resumes the stored continuation through invokePurchaseUpdated or, when the event does not match
 * the request, passes granted purchases to the registered OutOfAppPurchasesCallback. Product and
 * purchase queries walk a queue of supported product types and merge the per-type results.
 */
package com.callalin.platform.ui.store.vendor.google.client

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey

import java.util.Collections
import java.util.LinkedList
import java.util.Queue

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Keeps at most one waiting purchase caller in purchaseResponseContinuation. A second
 * initiatePurchaseFlow started before the first result arrives replaces the stored continuation
 * and the request fields.
 */
@Suppress("LocalVariableName")
internal class GoogleStoreBillingClientHelper : PurchasesUpdatedListener {

    /**
     * [BillingClient]の参照を保持するメンバ。
     * [startServiceConnection]を呼び出した後からセット可能となる。
     */
    lateinit var billingClient: BillingClient
    /**
     * One shared error instance, returned by every method whose isReady guard fails, so callers
     * see the same reason until startServiceConnection has completed successfully.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(
        reason = "BillingClient is not ready. Try startServiceConnection()."
    )

    /**
     * BillingClientから返ってくるのイベントを受け取るContinuation格納用変数
     */
    private var purchaseResponseContinuation: CancellableContinuation<GoogleStorePurchaseResult>? = null

    /** 購入リクエスト時に渡した商品ID */
    private var requestProductId: String? = null

    /** 購入リクエスト時に渡した プロファイルID */
    private var requestStampId: String? = null

    /** BillingClientに紐づく課金情報の構成データ */
    private var billingConfig: BillingConfig? = null

    /**
     * App外から返ってきたイベントを受け取るコールバック
     */
    private var outOfAppPurchasesCallback: OutOfAppPurchasesCallback? = null

    /**
     * [ProductDetails.getProductType]が"subs"( subscription )のアイテムを購入したかフラグ
     */
    private var isSubscriptionPurchases = false

    init {
        NUIStoreLog.dd(message = "Create Google Billing Helper.")
    }

    /**
     * Reports DISCONNECTED when startServiceConnection has never assigned billingClient, so
     * reading this before setup does not throw on the lateinit field.
     */
    @get:BillingClient.ConnectionState
    @Suppress("DEPRECATION")
    val connectionState: Int
        get() = if (::billingClient.isInitialized) billingClient.connectionState else BillingClient.ConnectionState.DISCONNECTED

    /**
     * [BillingClient]が利用可能な状態か
     */
    val isReady: Boolean
        get() = ::billingClient.isInitialized && billingClient.isReady && connectionState == BillingClient.ConnectionState.CONNECTED

    /**
     * [BillingClient]で使用している国コードを取得する
     */
    val countryCode: String
        get() = billingConfig?.countryCode.orEmpty()

    /** 現状、サポートしている商品タイプ */
    private val supportedProductType: Queue<String>
        get() = if (areSubscriptionsSupported()) {
            // The order matters to the recursive queries: INAPP is polled and fetched first, then
            // SUBS. A fresh queue is built on every read, so each public query gets its own queue
            // to consume.
            LinkedList(listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS))
        } else {
            // When subscriptions are not supported, or the client is not ready, only INAPP is
            // queried, so subscription products and purchases are left out of the merged results.
            LinkedList(Collections.singleton(BillingClient.ProductType.INAPP))
        }

    /**
     * [PurchasesUpdatedListener] がトリガーしたイベント処理
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        // ストアごとの最新のConfig情報の取得
        CoroutineScope(Dispatchers.IO).launch {
            // This refresh runs concurrently and is not awaited, so the result handling below does
            // not wait for the new config.
            updateBillingConfig()
        }

        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK -> {
                // An OK code may still belong to a purchase made outside this app's request;
                // handleBillingResultOk decides which.
                handleBillingResultOk(billingResult = billingResult, purchases)
            }

            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                NUIStoreLog.v(message = "onPurchasesUpdated() - User canceled the purchase.")
                // A user cancel goes through the error path. handlePurchasesError returns it
                // directly as a Failure, without the owned-item lookup.
                handlePurchasesError(originalBillingResult = billingResult) // 課金処理でユーザーがが中断した時もこの処理でハンドリングのみ
            }

            else -> {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "onPurchasesUpdated() - Got an error.",
                    mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
                )
                // Other error codes may mean the item is already owned or pending; for one-time
                // products, handlePurchasesError checks this before failing.
                handlePurchasesError(originalBillingResult = billingResult)
            }
        }
    }

    /**
     * [BillingClient]の利用を終了する
     *
     */
    fun destroy() {
        NUIStoreLog.dd(message = "Destroying the Billing Client.")
        // A purchase caller still suspended here would otherwise wait forever after the connection
        // ends, so it is resumed with a generic Error failure first.
        if (purchaseResponseContinuation != null) {
            invokePurchaseUpdated(
                purchaseResult = GoogleStorePurchaseResult.Failure(
                    NUIStoreErrors.googleStoreError(
                        code = NUIGoogleStoreErrorCodeConstants.Error,
                        reason = "In destroy, finished abnormally.",
                    )
                )
            )
        }
        // The guard covers a destroy before startServiceConnection. billingClient stays assigned
        // afterwards, so isReady then depends on the ended client's own state.
        if (::billingClient.isInitialized) {
            billingClient.endConnection()
        }
        // Clearing the config makes countryCode return an empty string until a new connection
        // fetches it again.
        billingConfig = null
    }

    /**
     * [BillingClient]の接続確立する
     *
     * @param context コンテキストにはapplicationContextを渡す
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> {
        NUIStoreLog.dd(message = "Creating Billing Client.")
        @Suppress("DEPRECATION")
        val builder = BillingClient.newBuilder(context)
            .setListener(this@GoogleStoreBillingClientHelper)
            .enablePendingPurchases()
        // The client is assigned before suspending so that isReady, connectionState and
        // updateBillingConfig can reach it as soon as setup reports back.
        billingClient = builder.build()
        return suspendCancellableCoroutine<Result<Unit>> { continuation ->
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    NUIStoreLog.dd(message = "Service disconnected.")
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Only an OK setup result counts as connected; any other code is converted
                    // into a failure and the client is torn down.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        NUIStoreLog.dd(message = "Setup successful.")
                        // The caller is resumed before the config refresh finishes, so countryCode
                        // can still be empty right after a successful connection.
                        continuation.safeResume(Result.success(Unit))
                        CoroutineScope(Dispatchers.IO).launch {
                            updateBillingConfig()
                        }
                    } else {
                        NUIStoreLog.dd(message = "Setup finished. billingResult: $billingResult")
                        continuation.safeResume(Result.failure(GoogleStoreErrorConverter.convertCode(billingResult)))
                        // Tearing down here ends the new client's connection and clears any stale
                        // config, so later calls fail their isReady guard.
                        destroy()
                    }
                }
            })
        }
    }

    /**
     * サブスクリプションがサポートされているかどうか
     */
    private fun areSubscriptionsSupported(): Boolean {
        // Without a ready client, the feature check cannot run, so subscriptions are treated as
        // unsupported and only INAPP is queried.
        if (!isReady) {
            return false
        }
        val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "areSubscriptionsSupported() got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
            )
        }
        // Any non-OK code, including a feature-not-supported answer, makes this false; only non-OK
        // results are logged above.
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * 商品の購入フローを開始する
     *
     * @param activity
     * @param productDetails
     * @param obfuscatedAccountId (nullable)
     * @param obfuscatedProfileId (nullable)
     */
    suspend fun initiatePurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?,
    ): GoogleStorePurchaseResult {
        // The guard returns before any continuation or request fields are stored, so a not-ready
        // client leaves no purchase pending.
        if (!isReady) {
            return GoogleStorePurchaseResult.Failure(error = notInitializedError)
        }

        // The config is awaited here, unlike in onPurchasesUpdated, so countryCode reflects the
        // store state at purchase start.
        updateBillingConfig()

        NUIStoreLog.dd(message = "Launching in-app purchase flow.")
        //
        // Start the order flow.
        //

        val productDetailsParams: ProductDetailsParams
        // This flag stays set until the next purchase flow and decides whether
        // handlePurchasesError skips the owned-item lookup.
        isSubscriptionPurchases = BillingClient.ProductType.SUBS == productDetails.productType
        productDetailsParams = if (isSubscriptionPurchases) {
            val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
            // A subscription cannot be launched without an offer token, so an empty offer list
            // ends the flow before any continuation is stored.
            if (subscriptionOfferDetails.isNullOrEmpty()) {
                NUIStoreLog.e(Store.VENDOR, "unknown problem. can't request purchase flow.")
                return GoogleStorePurchaseResult.NotAvailableSubscriptionOffer
            }
            // Only the first offer is used. For example, with offers [base, trial], the base
            // offer's token is sent.
            val offerToken = subscriptionOfferDetails[0].offerToken
            // for SubscriptionOffers
            ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        } else {
            // for one-time purchases offers
            ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        }
        val builder = BillingFlowParams.newBuilder().apply {
            setProductDetailsParamsList(listOf(productDetailsParams))
            setIsOfferPersonalized(true)
            // Empty or null ids are left unset rather than passed as empty strings.
            if (!obfuscatedAccountId.isNullOrEmpty()) {
                setObfuscatedAccountId(obfuscatedAccountId)
            }
            if (!obfuscatedProfileId.isNullOrEmpty()) {
                setObfuscatedProfileId(obfuscatedProfileId)
                // requestStampId is only filled when a profile id is sent; isOutOfAppPurchases
                // later compares a purchase's profile id against it.
                requestStampId = obfuscatedProfileId
            }
        }
        // 購入結果との照合用にリクエストした商品IDを保持する
        requestProductId = productDetails.productId

        // The continuation is stored before the flow is launched so that an onPurchasesUpdated
        // arriving at any point can resume it. The caller stays suspended until
        // invokePurchaseUpdated or destroy runs.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation
            billingClient.launchBillingFlow(activity, builder.build())
        }
    }

    /**
     * 指定した商品IDの[ProductDetails]を取得する
     */
    suspend fun queryProductDetails(productIds: List<String>): Result<List<ProductDetails>> {
        // Starts the per-type recursion with an empty accumulator. For example, ids [a, b] where a
        // is in-app and b is a subscription yield [a] after INAPP and [a, b] after SUBS.
        return queryProductDetails(
            requestProductTypes = supportedProductType,
            productIds = productIds,
            productDetails = mutableListOf(),
        )
    }

    /**
     * [BillingClient.queryProductDetails]を実行するための部分実装
     *
     * @param requestProductTypes
     * @param productIds
     * @param productDetails 取得結果を格納するリスト
     */
    private suspend fun queryProductDetails(
        requestProductTypes: Queue<String>,
        productIds: List<String>,
        productDetails: MutableList<ProductDetails>,
    ): Result<List<ProductDetails>> {
        // Readiness is rechecked on every step of the recursion, so a connection lost between
        // types fails the whole query.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        updateBillingConfig()

        // リクエストタイプを消化しきったのでreturn
        if (requestProductTypes.isEmpty()) {
            // The base case returns everything gathered so far; an empty accumulator is a valid
            // empty success.
            return Result.success(productDetails)
        }

        // poll removes the head type, which shrinks the queue and guarantees the recursion ends.
        val requestProductType = requestProductTypes.poll() ?: return Result.success(productDetails)

        // Every requested id is tagged with the current type, so ids of the other type simply come
        // back missing rather than failing.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                productIds.map { id ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(requestProductType)
                        .build()
                }
            )
            .build()
        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient.queryProductDetails(queryProductDetailsParams)
        }

        val billingResult: BillingResult = productDetailsResult.billingResult
        val productDetailsList = productDetailsResult.productDetailsList
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "ProductDetailsResponse($requestProductType) - Got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
            )
            // A failure on any type drops the details already gathered for earlier types.
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.dd("Response from Query ProductDetails($requestProductType). productDetailsList: $productDetailsList")

        // リクエストに取得したアイテムがない場合があるので、productDetailsList を null check をする
        productDetailsList?.also {
            // A null list for a type adds nothing, and the walk continues with the next type.
            productDetails.addAll(it)
        }
        // Recurses with the same queue, now one type shorter, and the same accumulating list.
        return queryProductDetails(
            requestProductTypes = requestProductTypes,
            productIds = productIds,
            productDetails = productDetails,
        )
    }

    /**
     * Googleストアで所有済みのすべての[Purchase]を取得する。
     * 現在サポートされていないproduct typeは除きます。
     */
    suspend fun queryPurchases(): Result<List<Purchase>> {
        // Granted-only filtering is fixed for this path, so pending purchases never appear in this
        // merged list.
        return queryPurchases(
            requestProductTypes = supportedProductType,
            purchaseList = mutableListOf<Purchase>(),
        )
    }

    /**
     * [BillingClient.queryPurchasesAsync]を実行するための部分実装
     *
     * @param requestProductTypes
     * @param purchaseList 取得結果を格納するリスト
     */
    private suspend fun queryPurchases(
        requestProductTypes: Queue<String>,
        purchaseList: MutableList<Purchase>,
    ): Result<List<Purchase>> {
        // リクエストタイプを消化しきったのでreturn
        if (requestProductTypes.isEmpty()) {
            // The base case returns the merged list, which is empty when no type had purchases.
            return Result.success(purchaseList)
        }

        val productType = requestProductTypes.poll() ?: return Result.success(purchaseList)
        // Each step delegates to the public single-type query with filterGranted set, which also
        // performs the readiness check and config refresh.
        val result = queryPurchases(productType = productType, filterGranted = true)
        result.onFailure {
            NUIStoreLog.dd("Failed response from Query Purchases($productType)")
            // Returning from the lambda leaves this function at once, so earlier types' purchases
            // are discarded on any failure.
            return Result.failure(it)
        }
        val purchases = result.getOrThrow()

        NUIStoreLog.dd("Success response from Query Purchases($productType). purchases: $purchases")

        if (purchases.isNotEmpty()) {
            purchaseList.addAll(purchases)
        }
        return queryPurchases(
            requestProductTypes = requestProductTypes,
            purchaseList = purchaseList,
        )
    }

    /**
     * 指定した商品タイプの購入情報を取得する
     *
     * @param productType 商品タイプ
     * @param filterGranted 購入済み状態の[Purchase]のみにフィルターするかどうか
     */
    suspend fun queryPurchases(
        productType: String,
        filterGranted: Boolean,
    ): Result<List<Purchase>> {
        // Guards this single-type query, which is also the per-type step of the merged queue walk.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        updateBillingConfig()

        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient.queryPurchasesAsync(queryPurchasesParams)
        }

        NUIStoreLog.dd("Response from Query Purchases form ProductType($productType)")

        val billingResult: BillingResult = purchasesResult.billingResult
        val purchases = purchasesResult.purchasesList
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Querying purchases($productType) got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }
        NUIStoreLog.dd("Querying purchases successful.")
        // Without filtering, pending and other states are returned too; handlePurchasesError
        // relies on this to detect a pending duplicate.
        return if (filterGranted) {
            Result.success(filterGrantEntitlementOnPurchases(purchases))
        } else {
            Result.success(purchases)
        }
    }

    /**
     * 購入してまだ消費処理ができていない[Purchase]を消費処理をする
     *
     * @param purchaseToken
     * @return 消費されたトークン。
     */
    suspend fun consume(purchaseToken: String): Result<String> {
        // Consumes one purchase token; the call is a suspend wrapper, not a retry loop.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        updateBillingConfig()

        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        val consumeResult = withContext(Dispatchers.IO) {
            billingClient.consumePurchase(consumeParams)
        }

        val billingResult: BillingResult = consumeResult.billingResult
        // トークンが返ってこない場合はリクエストしたトークンを使う
        val newPurchaseToken = consumeResult.purchaseToken ?: purchaseToken
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Consume async got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
            )
            // On failure, the token is not returned; only the converted error is.
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.dd("Consume async successful.")
        return Result.success(newPurchaseToken)
    }

    /**
     * 購入したアイテムの承認処理を行う
     *
     * @param purchaseToken
     */
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        // Readiness is checked before any work, so a disconnected client fails with the shared
        // not-initialized error.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        updateBillingConfig()

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        val billingResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams)
        }

        // Any code other than OK, including an already-acknowledged response, is turned into a
        // failure by the converter.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.e(
                Store.VENDOR,
                "Acknowledge async got an error.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString()),
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        NUIStoreLog.dd("Acknowledge async successful.")
        return Result.success(Unit)
    }

    /**
     * ストアのDeviceとAppに制御された状態のBillingClientの構成データをアップデートする
     */
    suspend fun updateBillingConfig() {
        // Reads billingClient directly, so it must only run after startServiceConnection has
        // assigned it.
        val billingConfigParams = GetBillingConfigParams.newBuilder().build()
        suspendCancellableCoroutine<Unit> { continuation ->
            billingClient.getBillingConfigAsync(
                billingConfigParams,
                object : BillingConfigResponseListener {
                    override fun onBillingConfigResponse(
                        billingResult: BillingResult,
                        billingConfig: BillingConfig?,
                    ) {
                        // A failed or null response keeps the previous config, so countryCode
                        // keeps its last known value.
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                            this@GoogleStoreBillingClientHelper.billingConfig = billingConfig
                        }
                        // The caller is resumed on every response, success or failure, so awaiting
                        // this never blocks on an error.
                        continuation.resume(Unit)
                    }
                }
            )
        }
    }

    /**
     * 別フローが起動、完了した際にコールバックでユーザーと接するためのコールバック登録メソッド
     *
     * @param outOfAppPurchasesCallback
     */
    fun setOutOfAppPurchasesCallback(outOfAppPurchasesCallback: OutOfAppPurchasesCallback) {
        // Only one callback is held; a later registration replaces the earlier one.
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback
    }

    /**
     * 購入済み状態の[Purchase]のみを抜き出す。
     *
     * @param purchases
     */
    private fun filterGrantEntitlementOnPurchases(purchases: List<Purchase>?): List<Purchase> {
        // A null list becomes an empty list. For example, states [PURCHASED, PENDING] reduce to
        // just the first purchase.
        return purchases?.let {
            it.mapNotNull { purchase ->
                handlePurchase(purchase)
            }
        }.orEmpty()
    }

    /**
     * 購入済み状態の[Purchase]であればそのまま返し、それ以外はnullを返す
     *
     * @param purchase
     */
    private fun handlePurchase(purchase: Purchase): Purchase? {
        // Every purchase is logged before the state check, including those that are dropped.
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(StoreFeatureKey.StoreVendorTransaction to purchase.toString()),
        )
        // Anything other than PURCHASED, such as PENDING, is mapped to null and removed by
        // mapNotNull.
        return if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) null else purchase
    }

    /**
     * [BillingClient.BillingResponseCode.OK]のレスポンスをハンドリングする。
     *
     * @param billingResult
     * @param purchases
     */
    private fun handleBillingResultOk(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        when {
            // This branch also covers a null or empty list, because isOutOfAppPurchases returns
            // true for those, so the second branch only ever sees a non-empty list.
            isOutOfAppPurchases(purchases, purchaseResponseContinuation) -> {
                // Out Of App Purchase(別フローの完了通知。追加購入やプロモーションコード入力など)
                NUIStoreLog.d(Store.VENDOR, "onPurchasesUpdated() - Out Of App Purchases.")
                // Pending out-of-app purchases are filtered out here, so the callback only
                // receives granted ones. Nothing happens when no callback is registered.
                outOfAppPurchasesCallback?.onPurchaseUpdated(
                    filterGrantEntitlementOnPurchases(
                        purchases,
                    ),
                )
            }

            !purchases.isNullOrEmpty() -> {
                NUIStoreLog.dd("purchases item size:${purchases.size}")
                // Only the first purchase decides the result; isOutOfAppPurchases has already
                // matched its product id to the request.
                val purchase = purchases[0]
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        NUIStoreLog.v(message = "onPurchasesUpdated() - Successful purchase.")
                        // Resumes the waiting initiatePurchaseFlow caller with the purchase and
                        // clears the request fields.
                        invokePurchaseUpdated(
                            purchaseResult = GoogleStorePurchaseResult.Success(
                                purchase,
                            ),
                        )
                    }

                    Purchase.PurchaseState.PENDING -> {
                        NUIStoreLog.v(
                            message = "onPurchasesUpdated() - " +
                                "the purchase is in a PENDING state.",
                        )
                        // A pending purchase is reported as its own result, not as a success or a
                        // failure.
                        invokePurchaseUpdated(
                            purchaseResult = GoogleStorePurchaseResult.Pending(
                                purchase,
                            ),
                        )
                    }

                    else -> {
                        NUIStoreLog.i(
                            Store.VENDOR,
                            "onPurchasesUpdated()" +
                                " - the purchase is in a unhandled state. state:${purchase.purchaseState}",
                        )
                        // Any other state is passed through as Unhandled, with the purchase
                        // attached.
                        invokePurchaseUpdated(
                            purchaseResult = GoogleStorePurchaseResult.Unhandled(
                                purchase,
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * [BillingClient]の各[BillingResult.getResponseCode]が[BillingClient.BillingResponseCode.OK]ではない時のレスポンスハンドリングを行う。
     *
     * @param originalBillingResult
     */
    private fun handlePurchasesError(originalBillingResult: BillingResult) {
        // The response code decides between a direct failure and the owned-item lookup below.
        val responseCode = originalBillingResult.responseCode
        when {
            // サブスクリプション購入、またはユーザーキャンセルの場合はそのままエラーを返す
            isSubscriptionPurchases || responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Subscriptions skip the owned-item lookup because it only queries INAPP
                // purchases.
                invokePurchaseUpdated(
                    purchaseResult = GoogleStorePurchaseResult.Failure(
                        error = GoogleStoreErrorConverter.convertCode(originalBillingResult),
                    ),
                )
            }
            else -> {
                // リクエストした商品が所持済み、または保留中かを確認する
                CoroutineScope(Dispatchers.IO).launch {
                    // Runs after the error with unfiltered results. requestProductId is still set
                    // at this point, because it is only cleared when a result is delivered.
                    val result = queryPurchases(
                        productType = BillingClient.ProductType.INAPP,
                        filterGranted = false,
                    )
                    result.onSuccess {
                        // Matches on each purchase's first product id. For example, a request for
                        // p1 finds an INAPP purchase whose products are [p1].
                        val alreadyItem = it.find { purchase ->
                            requestProductId == purchase.products[0]
                        }
                        when {
                            alreadyItem != null -> {
                                // A matching pending purchase resumes the caller as Pending; any
                                // other matching state is reported as AlreadyOwned.
                                if (alreadyItem.purchaseState == Purchase.PurchaseState.PENDING) {
                                    invokePurchaseUpdated(
                                        purchaseResult = GoogleStorePurchaseResult.Pending(
                                            alreadyItem,
                                        ),
                                    )
                                } else {
                                    invokePurchaseUpdated(
                                        purchaseResult = GoogleStorePurchaseResult.AlreadyOwned(alreadyItem),
                                    )
                                }
                            }
                            // 該当する購入がない場合は元のエラーを返却する
                            else -> {
                                // No matching purchase means the original error stands, converted
                                // from the first billing result.
                                invokePurchaseUpdated(
                                    purchaseResult = GoogleStorePurchaseResult.Failure(
                                        error = GoogleStoreErrorConverter.convertCode(originalBillingResult),
                                    ),
                                )
                            }
                        }
                    }.onFailure { e ->
                        val error = e as NUIStoreError
                        // A failed lookup is logged, but the caller still receives the original
                        // billing error rather than the lookup error.
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "Failed dispatchPendingStateItemAlreadyOwned(queryPurchases()).",
                            mapOf(StoreFeatureKey.StoreError to error.toString()),
                        )
                        // The caller is still resumed on a failed lookup, so it never stays
                        // suspended.
                        invokePurchaseUpdated(
                            purchaseResult = GoogleStorePurchaseResult.Failure(
                                error = GoogleStoreErrorConverter.convertCode(originalBillingResult),
                            ),
                        )
                    }
                }
            }
        }
    }

    /**
     * 購入フローからのコールバックを呼び出す
     *
     * @param purchaseResult 購入アイテム結果
     */
    private fun invokePurchaseUpdated(purchaseResult: GoogleStorePurchaseResult) {
        // Does nothing when no purchase is waiting, so only the first result after
        // initiatePurchaseFlow reaches the caller.
        purchaseResponseContinuation?.let { c ->
            // resumeの前にリクエスト情報をクリアする
            purchaseResponseContinuation = null
            requestProductId = null
            requestStampId = null
            // Clearing first means the resumed caller can start a new flow at once. Any later
            // onPurchasesUpdated then finds no continuation and is treated as out-of-app.
            c.safeResume(purchaseResult)
        }
    }

    /**
     * App外の別経路で購入のStoreイベントを受け取ったことを判定する関数
     *
     * @param purchases
     * @param continuation
     */
    private fun isOutOfAppPurchases(
        purchases: List<Purchase>?,
        continuation: CancellableContinuation<GoogleStorePurchaseResult>?,
    ): Boolean {
        // リクエストがされていないケース
        continuation ?: return true.also {
            // With no waiting request, every event counts as out-of-app, whatever the purchase
            // list holds.
            val debugInfo = purchases.orEmpty()
            NUIStoreLog.i(
                Store.VENDOR,
                "isOutOfAppPurchases:true, continuation:null, purchases:$debugInfo",
            )
        }
        // 先頭のPurchaseで判定する
        if (!purchases.isNullOrEmpty()) {
            // Only the first purchase is checked. For example, with request p1 and a first
            // purchase for p2, the event counts as out-of-app.
            val purchase = purchases[0]
            val productId = purchase.products[0]
            val profileId = purchase.accountIdentifiers?.obfuscatedProfileId
            // requestProductId is compared as stored, so a null request id never matches a real
            // product id.
            if (productId != requestProductId) {
                NUIStoreLog.i(
                    Store.VENDOR,
                    "isOutOfAppPurchases:true, pid not equals. requestProductId:$requestProductId, productId:$productId",
                )
                return true
            }

            // An empty profile id on the purchase skips this check. For example, profile x against
            // requestStampId null or y counts as out-of-app.
            if (!profileId.isNullOrEmpty() && profileId != requestStampId) {
                NUIStoreLog.i(
                    Store.VENDOR,
                    "isOutOfAppPurchases:true, stampId not equals. requestStampId:$requestStampId, profileId:$profileId",
                )
                return true
            }

            // Both checks passed, so the event belongs to the waiting request and resumes it.
            return false
        } else {
            NUIStoreLog.i(Store.VENDOR, "isOutOfAppPurchases:true, purchases:null or empty")
            // An OK event with no purchases cannot be matched to the request, so it is routed to
            // the out-of-app callback.
            return true
        }
    }

    /**
     * アプリ外での別フローから起動・完了された際のコールバック
     */
    fun interface OutOfAppPurchasesCallback {
        /**
         * App外から登録された購入アイテムの受け取りイベントのクライアントコールバック用
         *
         * @param purchases App外で影響を受けた[Purchase]の一覧
         */
        fun onPurchaseUpdated(purchases: List<Purchase?>)
    }
}
