/*
 * Wraps the store's callback-based PurchaseClient SDK in suspend functions that return Result.
 * startServiceConnection must run first: it builds the client with this helper as its
 * purchases-updated listener and suspends until setup finishes, and every later suspend call
 * checks isReady and otherwise returns notInitializedError. Queries and consumption each suspend
 * on a cancellable coroutine that their own SDK listener resumes, with failures mapped by
 * OneStoreErrorConverter. Purchases take a longer path: launchPurchaseFlow parks its continuation
 * in purchaseResponseContinuation, and onPurchasesUpdated later resumes it through
 * invokePurchaseUpdated. destroy clears that pending continuation and ends the connection.
 */
package com.callalin.platform.ui.store.vendor.one.client

import android.app.Activity
import android.content.Context
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreError
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreVendorTransaction
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Helper class for interacting with the ONE store purchase client.
 *
 * @property purchaseClient The PurchaseClient instance.
 */
class OneStorePurchaseClientHelper(private val licenseKey: String) :
    PurchasesUpdatedListener {

    /**
     * Holds the continuation of the purchase flow being awaited. launchPurchaseFlow sets it, and
     * invokePurchaseUpdated or destroy clear it. There is a single slot, so only one purchase can
     * be awaited at a time.
     */
    private var purchaseResponseContinuation: CancellableContinuation<Result<PurchaseData>>? = null
    /**
     * The same product type is passed to the purchase flow, the product detail query and the
     * purchase query, so all three work on one kind of product.
     */
    private val productType = "inapp"

    /**
     * Built once per helper and returned by every suspend method when isReady is false, instead of
     * suspending.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(
        "PurchaseClient is not ready. Try startServiceConnection()."
    )

    /**
     * Only startServiceConnection assigns this. connectionState, isReady and destroy check
     * isInitialized before using it. The other methods reach it only after isReady has passed, and
     * isReady includes that check.
     */
    private lateinit var purchaseClient: PurchaseClient

    /**
     * Initializes the [purchaseClient] and starts connection to the ONE store purchase service.
     *
     * @return [Result] indicating the success or failure of the connection setup.
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun startServiceConnection(
        context: Context
    ): Result<Unit> {
        NUIStoreLog.dd("Creating Purchase Client.")

        // Registering this helper as the listener is what routes purchase-flow results to
        // onPurchasesUpdated. Calling startServiceConnection again replaces the client reference
        // with a new one.
        purchaseClient =
            PurchaseClient
                .newBuilder(context)
                .setListener(this)
                .setBase64PublicKey(licenseKey)
                .build()

        // Suspends until the SDK reports setup. Success resumes with Result.success(Unit). Failure
        // resumes with the converted error and then tears the client down.
        return suspendCancellableCoroutine { continuation ->

            purchaseClient.startConnection(object : PurchaseClientStateListener {
                override fun onSetupFinished(iapResult: IapResult) {
                    if (iapResult.isSuccess) {
                        NUIStoreLog.dd("Setup successful.")
                        continuation.safeResume(Result.success(Unit))
                    } else {
                        NUIStoreLog.dd("Setup finished. iapResult: $iapResult")
                        continuation.safeResume(
                            Result.failure(OneStoreErrorConverter.convertCode(iapResult))
                        )
                        // Runs after the failure has been handed to the caller. It ends the
                        // connection of the client just built, so isReady stays false for later
                        // calls.
                        destroy()
                    }
                }

                // Only logs and changes no state. Later calls still pass through the isReady check
                // before using the client.
                override fun onServiceDisconnected() {
                    NUIStoreLog.dd("Service disconnected.")
                }
            })
        }
    }

    init {
        NUIStoreLog.dd("Create OneStore Purchase Helper.")
    }

    /** The connection state of the purchase client, 0 when no client has been created. */
    val connectionState: Int
        get() =
            if (!this::purchaseClient.isInitialized) {
                0
            } else {
                purchaseClient.connectionState
            }

    /** Indicates whether the purchase client is ready and connected. */
    val isReady: Boolean
        get() = this::purchaseClient.isInitialized && purchaseClient.isReady &&
                connectionState == 2

    /**
     * Launches the purchase flow.
     *
     * @param activity The activity from which the purchase flow is launched.
     * @param productId The ID of the product to be purchased.
     * @param quantity product's count
     * @param developerPayload developer define payload
     * @param gameUserId gameUserId
     * @return [Result] indicating the success or failure of the operation.
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun launchPurchaseFlow(
        activity: Activity,
        productId: String,
        quantity: Int,
        developerPayload: String?,
        gameUserId: String?
    ): Result<PurchaseData> {
        // Returns at once when not connected, so no continuation is stored and onPurchasesUpdated
        // has nothing to resume for this call.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // Optional fields are set only when they carry a value. A null or empty payload or game
        // user id is left out, and quantity is set only when above 1, so a count of 0, 1 or a
        // negative number leaves quantity unset.
        val flowParamsBuilder = PurchaseFlowParams.newBuilder().apply {
            setProductId(productId)
            setProductName("")
            setProductType(productType)
            setPromotionApplicable(true)
            // Example: a null payload becomes length 0 through ?: 0, and so does an empty one.
            // Both skip the setter, so the !! below only ever sees a non-null value.
            if ((developerPayload?.length ?: 0) > 0) {
                setDeveloperPayload(developerPayload!!)
            }
            if ((gameUserId?.length ?: 0) > 0) {
                setGameUserId(gameUserId!!)
            }
            if (quantity > 1) {
                setQuantity(quantity)
            }
        }

        // The continuation is stored before the flow is launched so that the listener callback can
        // find it. launchPurchaseFlow on the client returns nothing here; the result arrives only
        // through onPurchasesUpdated.
        return suspendCancellableCoroutine { continuation ->
            this.purchaseResponseContinuation = continuation
            purchaseClient.launchPurchaseFlow(activity, flowParamsBuilder.build())
        }
    }

    /**
     * Returns the purchase if it is in the purchased state (0), otherwise null.
     *
     * @param purchase Purchase data
     */
    private fun handlePurchase(purchase: PurchaseData): PurchaseData? {
        // Logs every purchase examined, including those then rejected for their state.
        NUIStoreLog.d(
            Store.VENDOR, "Got a verified.",
            mapOf(
                StoreVendorTransaction to purchase.toString()
            ),
        )
        // Only state 0 passes. For any other state, onPurchasesUpdated turns the null into an
        // unhandled-state error, and queryPurchases drops the entry.
        return when (purchase.purchaseState) {
            0 -> {
                purchase
            }
            else -> {
                null
            }
        }
    }

    /**
     * Handles purchase updates and resumes the pending purchase flow.
     *
     * @param iapResult Purchase task result.
     * @param purchaseDataList Purchase data list, may be null.
     */
    @Suppress("UseCheckOrError", "NullSafeMutableLiveData")
    override fun onPurchasesUpdated(
        iapResult: IapResult,
        purchaseDataList: List<PurchaseData>?
    ) {
        // A successful result with a null or empty list falls through to the else branch. The
        // caller still gets a Result.failure, built by OneStoreErrorConverter from that iapResult.
        if (iapResult.isSuccess && !purchaseDataList.isNullOrEmpty()) {
            NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")

            // Only the first purchase is examined; any further entries in the list are ignored.
            val purchase = purchaseDataList[0]
            val purchaseData = handlePurchase(purchase)

            invokePurchaseUpdated(
                purchaseData?.let { Result.success(it) }
                    ?: Result.failure(
                        NUIStoreErrors.vendorUnhandledError(
                            "the purchase is in a unhandled state(${purchase.purchaseState})."
                        )
                    )
            )
        } else {
            // Response code 1: the user canceled the purchase.
            if (iapResult.responseCode == 1) {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
            } else {
                NUIStoreLog.e(
                    Store.VENDOR, "onPurchasesUpdated() - Got an error",
                    mapOf(StoreError to iapResult.toString()),
                )
            }

            // Cancellation and errors both resume the waiting caller with a failure. They differ
            // only in how they are logged.
            invokePurchaseUpdated(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
        }
    }

    /**
     * Resumes the pending purchase flow with the given result, if any.
     */
    private fun invokePurchaseUpdated(result: Result<PurchaseData>) {
        // The field is cleared before resuming, so a continuation is handed a result at most once.
        // An update that arrives with no flow pending, or after destroy, is dropped.
        purchaseResponseContinuation?.let { continuation ->
            purchaseResponseContinuation = null
            continuation.safeResume(result)
        }
    }

    /**
     * Consumes the given purchase.
     *
     * @param purchaseData Purchase data
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun consume(purchaseData: PurchaseData): Result<PurchaseData> {
        // As with the other calls, the readiness check comes before any SDK work, so a
        // disconnected helper never suspends here.
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // The callback's purchaseData parameter shadows the argument. A successful Result
        // therefore carries the purchase data from the SDK's response, not the object passed in.
        return suspendCancellableCoroutine { continuation ->
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseData(purchaseData)
                    .build()
            purchaseClient.consumeAsync(
                consumeParams,
                object : ConsumeListener {
                    override fun onConsumeResponse(
                        iapResult: IapResult,
                        purchaseData: PurchaseData,
                    ) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Consume async successful.")
                            continuation.resume(Result.success(purchaseData))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR, "Consume async got an error.",
                                mapOf(
                                    StoreError to iapResult.toString()
                                ),
                            )
                            continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                        }
                    }
                },
            )
        }
    }

    /**
     * Destroys the purchase client if it exists.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Purchase Client.")
        // Drops the pending purchase continuation without resuming it. A later onPurchasesUpdated
        // then finds nothing to resume.
        purchaseResponseContinuation = null
        // Guarded because destroy can run before startServiceConnection has built a client. Setup
        // failure also calls it.
        if (this::purchaseClient.isInitialized) {
            purchaseClient.endConnection()
        }
    }

    /**
     * Fetches the store information string. It suspends until the listener answers with either the
     * string or a converted error, and checks readiness first like the other calls.
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun getStoreInfo(): Result<String> {
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { inAppListener ->
            purchaseClient.getStoreInfoAsync(object : StoreInfoListener {
                override fun onStoreInfoResponse(
                    iapResult: IapResult,
                    storeInfo: String,
                ) {
                    if (iapResult.isSuccess) {
                        NUIStoreLog.dd("Get StoreInfo successful.")
                        inAppListener.resume(Result.success(storeInfo))
                    } else {
                        NUIStoreLog.e(
                            Store.VENDOR, "Get StoreInfo got an error.",
                            mapOf(
                                StoreError to iapResult.toString()
                            ),
                        )
                        inAppListener.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                    }
                }
            })

        }
    }

    /**
     * Queries product details from the store.
     *
     * @param productIdList The list of product IDs to query.
     * @return [Result] with the list of product details.
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun queryProductDetails(productIdList: List<String>): Result<List<ProductDetail>> {
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // Built before suspending, with the fixed productType, so only details of that type are
        // requested.
        val params =
            ProductDetailsParams.newBuilder()
                .setProductIdList(productIdList)
                .setProductType(productType)
                .build()
        return suspendCancellableCoroutine { inAppListener ->
            purchaseClient.queryProductDetailsAsync(
                params,
                object : ProductDetailsListener {
                    override fun onProductDetailsResponse(
                        iapResult: IapResult,
                        productDetails: List<ProductDetail>,
                    ) {
                        // On success the SDK's list is returned as is, with no state or id
                        // filtering.
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd(
                                "Response from Query ProductDetails($productType). productDetails: " +
                                        productDetails
                            )
                            inAppListener.resume(Result.success(productDetails))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR, "ProductDetailsResponse($productType) - Got an error.",
                                mapOf(
                                    StoreError to iapResult.toString()
                                ),
                            )
                            inAppListener.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                        }
                    }
                }
            )
        }
    }

    /**
     * Queries purchases of [productType] and keeps those in the purchased state.
     */
    @Suppress("SuspendFunWithCoroutineScopeReceiver")
    suspend fun queryPurchases(): Result<List<PurchaseData>?> {
        if (!isReady) {
            return Result.failure(notInitializedError)
        }

        // The return type allows a null list, but the code here yields either a filtered list or a
        // failure.
        return suspendCancellableCoroutine { inAppListener ->
            purchaseClient.queryPurchasesAsync(
                productType,
                object : QueryPurchasesListener {
                    override fun onPurchasesResponse(
                        iapResult: IapResult,
                        purchaseDataList: List<PurchaseData>
                    ) {
                        if (iapResult.isSuccess) {
                            NUIStoreLog.dd("Querying purchases successful.")
                            // Keeps only purchases that handlePurchase accepts, which logs each
                            // one along the way. For example, entries with states 0, 2 and 0 give
                            // a two-item list.
                            inAppListener.resume(Result.success(purchaseDataList.filter {
                                handlePurchase(
                                    it
                                ) != null
                            }))
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR, "Querying purchases($productType) got an error.",
                                mapOf(
                                    StoreError to iapResult.toString()
                                ),
                            )
                            inAppListener.resume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                        }
                    }
                }
            )

        }
    }
}
