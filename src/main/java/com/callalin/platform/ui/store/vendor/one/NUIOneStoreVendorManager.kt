package com.callalin.platform.ui.store.vendor.one

import android.app.Activity
import android.content.Context
import android.util.Log
import com.gaa.sdk.base.Logger
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.one.client.OneStorePurchaseClientHelper

/**
 * Implements the shared store vendor and test-support contracts on top of
 * OneStorePurchaseClientHelper. Every store operation first checks isReadyVendor, so initialize
 * must succeed before anything else can do real work. All outcomes are returned as Result values
 * rather than thrown.
 */
internal class NUIOneStoreVendorManager : NUIVendor, NUITestSupportVendor {
    override val marketType: String = NUIMarketType.One.rawValue
    override val name: String = "OneStore"

    /**
     * Assigned only by initialize. It stays assigned after dispose, so readiness then depends on
     * the helper's own isReady flag.
     */
    private lateinit var purchaseClientHelper: OneStorePurchaseClientHelper

    private val notInitializedFailureReason = "OneStorePurchaseClientHelper is not ready. Try initialize()."
    /**
     * Built once when the manager is created and returned by every readiness guard below, so all
     * not-ready failures share one error instance.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    /**
     * Renders a one-entry map through Map.toString, giving text in the form
     * {vendorIAPVersion=...}.
     */
    override val internalInfo: String
        get() = mapOf("vendorIAPVersion" to "21.01.00").toString()

    /**
     * Destroys the helper only when one was assigned. Calling this before initialize is a no-op
     * rather than a lateinit access error.
     */
    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIOneStoreVendorManager")
        if (::purchaseClientHelper.isInitialized) {
            purchaseClientHelper.destroy()
        }
    }

    /**
     * Returns success at once when already ready. It fails if a connection is still in progress or
     * if no license key is stored. Otherwise it builds a new helper and returns the helper's
     * connection result unchanged.
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        if (isReadyVendor()) {
            // 이미 초기화 된 상태
            return Result.success(Unit)
        }

        if (::purchaseClientHelper.isInitialized) {
            val connectionState = purchaseClientHelper.connectionState
            // 1: 연결 중, 0 / 3: 연결 끊김 또는 종료 상태
            when (connectionState) {
                // Rejects the call so that two connection attempts never run on the same helper at
                // once.
                1 -> {
                    NUIStoreLog.dd("In initialize, Failed to PurchaseClient setup Connecting.")
                    return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
                }
                // The stale helper is destroyed, then execution falls through to build a fresh
                // one. Any connection state other than 0, 1 and 3 also falls through, but without
                // calling dispose.
                0, 3 -> {
                    NUIStoreLog.dd("In initialize, Failed to BillingClient setup Close or Disconnected(.${connectionState})")
                    dispose()
                }
            }
        }

        NUIStoreLog.dd("one-store iap sdk version: [21.01.00]")

        NUIStoreLog.dd("[initialize] Process initialize, context:${context}")
        // OneStore SDK 로그 레벨 설정
        Logger.setLogLevel(Log.VERBOSE)
        val licenseKey = NXPStorePreference.getLicenseKeyForOneStore()
        // This check comes before a helper is built, so an empty key leaves the previously
        // assigned helper in place.
        if (licenseKey.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "Unknown licenseKey. licenseKey is empty.")
            return Result.failure(NUIStoreErrors.storeInitializeFailError(reason = "Unknown licenseKey."))
        }

        val client = OneStorePurchaseClientHelper(licenseKey)
        // The field is replaced before the connection starts, so isReadyVendor reports this new
        // helper while it connects.
        purchaseClientHelper = client
        return client.startServiceConnection(context)
    }

    override fun isNotReadyVendor(): Boolean {
        return isReadyVendor().not()
    }

    override fun isReadyVendor(): Boolean {
        // Both checks are needed because reading an unassigned lateinit property throws instead of
        // returning false.
        return ::purchaseClientHelper.isInitialized && purchaseClientHelper.isReady
    }

    override val countryCode: String
        get() = ""

    /**
     * Ids that come back with details become valid products, and all other ids become invalid
     * entries. For example, ids [a, b, c] with details only for a and c yield [a, c, invalid b].
     */
    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:${productIds}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        } else if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason = "productIds is empty."))
        }

        val purchaseClient = purchaseClientHelper
        // A query failure ends the function through the non-local return and passes the original
        // error on unchanged.
        val productDetailsList = purchaseClient.queryProductDetails(productIds).getOrElse { return Result.failure(it) }
        NUIStoreLog.dd("In requestProducts, Finished queryProductDetailsAsync(count:${productIds.count()}). ProductDetails result list count:${productDetailsList.count()}")
        val invalidProductIdList = productIds.toMutableList()
        val validProductList = productDetailsList.map { productDetail ->
            invalidProductIdList.removeAll { it == productDetail.productId }
            NUIOneStoreProduct(productDetail)
        }

        val invalidProductList = invalidProductIdList.map { NUIVendorInvalidProduct(it) }
        // Valid products come first, in the order of the returned details, followed by the invalid
        // ones in input order.
        return Result.success(validProductList + invalidProductList)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIOneStoreProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:${productId}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        } else if (productId.trim().isEmpty()) {
            val log = "In checkPurchasableProduct, productId parameter is invalid. productId:${productId}"
            NUIStoreLog.e(Store.VENDOR, log)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason = log))
        }

        // 1 - 상품 확인 (미등록 에러 리턴)
        val purchaseClient = purchaseClientHelper
        val productDetailsList = purchaseClient.queryProductDetails(listOf(productId)).getOrElse { return Result.failure(it) }
        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")
        // The match must be exact. An empty details list or a mismatched id is reported as an
        // unregistered product, not as a query failure.
        val purchasableProduct = productDetailsList.find { it.productId == productId } ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        return Result.success(NUIOneStoreProduct(purchasableProduct))
    }

    override suspend fun queryPurchases(): Result<List<NUIOneStorePurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        val purchaseClient = purchaseClientHelper
        // Store info must load before purchases are listed. If it fails, its exception is
        // returned, or a generic unhandled error if the result carries none.
        val storeInfoResult = purchaseClient.getStoreInfo()
        val storeInfo = storeInfoResult.getOrNull()
            ?: return Result.failure(storeInfoResult.exceptionOrNull() ?: NUIStoreErrors.vendorUnhandledError(reason = "Unexpected one store information failure results."))

        val purchasePageList = purchaseClient.queryPurchases().getOrElse {
            // 조회 실패 시 보유 상품이 없는 것으로 성공 처리
            return Result.success(emptyList())
        }

        NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
        // A null page list is treated as an empty list.
        return Result.success(purchasePageList.orEmpty().map { NUIOneStorePurchase(it) })
    }

    /**
     * The payload is passed to the purchase flow as developerPayload and encryptedUserId as
     * gameUserId. Both validation and store-info lookup must pass before the flow is launched.
     */
    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String,
        encryptedUserId: String?
    ): Result<NUIOneStorePurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:${productId} quantity:${quantity} payload:${payload} activity:${activity}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        } else if (productId.trim().isEmpty()) {
            val log = "In purchaseProduct, productId parameter is invalid. productId:${productId}"
            NUIStoreLog.e(Store.VENDOR, log)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason = log))
        }

        // 스토어 정보 조회
        val purchaseClient = purchaseClientHelper

        // Store info is fetched before the purchase flow; without it there is no purchase. If the
        // result holds no exception, a generic unhandled error is returned instead.
        val storeInfoResult = purchaseClient.getStoreInfo()
        val storeInfo = storeInfoResult.getOrNull()
            ?: return Result.failure(storeInfoResult.exceptionOrNull() ?: NUIStoreErrors.vendorUnhandledError(reason = "Unexpected one store information failure results."))

        // vendor 결제를 시도한다.
        val purchase = purchaseClient.launchPurchaseFlow(activity = activity, productId = productId, quantity = quantity, developerPayload = payload, gameUserId = encryptedUserId).getOrElse {
            // Errors from the purchase flow, including user cancellation if the helper reports it
            // as a failure, are returned as they are.
            return Result.failure(it)
        }
        NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")
        return Result.success(NUIOneStorePurchase(purchase))
    }

    /**
     * The token is looked up among currently owned purchases before anything is consumed, so the
     * helper's consume receives a full purchase object rather than a bare token.
     */
    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:${consumeToken}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        } else if (consumeToken.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In consumePurchase, consumeToken parameter is invalid.")
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(reason = "In consumePurchase, consumeToken parameter is invalid."))
        }

        val purchaseClient = purchaseClientHelper
        val purchasePageList = purchaseClient.queryPurchases().getOrElse {
            // A query failure is reported as "item not owned", with the original error kept as the
            // cause.
            return Result.failure(NUIStoreErrors.vendorItemNotOwnedError(reason = "Failed queryPurchases()", error = it))
        }

        // A null page list is handled the same as no match, and both return "item not owned" with
        // no cause.
        val productPuducts = purchasePageList?.find { consumeToken == it.purchaseToken }
        if (productPuducts == null) {
            return Result.failure(NUIStoreErrors.vendorItemNotOwnedError(reason = "Failed queryPurchases()", error = null))
        }

        // A consume failure is returned unchanged. Success is reported only after consume
        // completes.
        purchaseClient.consume(productPuducts).onFailure {
            return Result.failure(it)
        }

        NUIStoreLog.dd("In consumePurchase, Finished consume.")
        return Result.success(Unit)
    }

    /**
     * Test support: consumes every owned purchase. It returns quietly if the manager is not ready,
     * the query fails or the list is null.
     */
    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")

        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        val purchaseClient = purchaseClientHelper
        val purchasePageList = purchaseClient.queryPurchases().getOrNull() ?: return
        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchasePageList.count()} order.")
        for (purchasePage in purchasePageList) {
            // A failed consume is skipped without a log entry, and the loop goes on to the next
            // purchase.
            purchaseClient.consume(purchasePage).onSuccess { NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchasePage") }
        }
    }

    /**
     * Every path returns false, so callers see the simulation as not performed for this vendor.
     */
    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")

        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }

        // OneStore는 아직 구현되지 않음
        return false
    }
}
