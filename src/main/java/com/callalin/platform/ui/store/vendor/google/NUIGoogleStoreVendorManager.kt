package com.callalin.platform.ui.store.vendor.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.LruCache
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreOutOfAppPurchasesProcessor
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.PromotionType
import com.callalin.platform.ui.store.vendor.google.client.GoogleStoreBillingClientHelper
import com.callalin.platform.ui.store.vendor.google.review.GoogleStoreReviewManager

/**
 * vendor Manager 클래스.
 * - [NUIVendor], [NUISubscriptionVendor] 인터페이스를 구현합니다.
 * - Google Play Billing 을 WrappingVendor에 맞추어 조정 합니다.
 */
internal class NUIGoogleStoreVendorManager : NUIVendor, NUISubscriptionVendor, NUIPromotionVendor, NUIReviewVendor, NUITestSupportVendor {

    // ---------------------------------------------------
    // constant variables
    // ---------------------------------------------------
    override val marketType: String = NUIMarketType.Google.rawValue
    override val name: String = "GoogleStore"

    // ---------------------------------------------------
    // member variables
    // ---------------------------------------------------
    private var billingClientHelper: GoogleStoreBillingClientHelper? = null
    /**
     * Holds up to 20 ProductDetails keyed by product id; with LruCache's default sizing each entry
     * counts as one, so checking a 21st distinct id evicts the least recently used one, and
     * purchaseProduct then fails for that id until it is checked again.
     */
    private var purchasableProductDetailsCache: LruCache<String, ProductDetails> = LruCache(20)
    /**
     * The reason text is reused in the test-support log lines as well as in the error below.
     */
    private val notInitializedFailureReason = "GoogleStoreBillingClientHelper is not ready. Try initialize()."
    /**
     * Built once when the manager is constructed and returned as the same error instance from
     * every readiness check.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    // ---------------------------------------------------
    // NUIVendor 인터페이스 메소드 구현
    // ---------------------------------------------------

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIGoogleStoreVendorManager")
        // Releases the helper's connection but leaves the field set, so a later initialize decides
        // from that helper's connection state whether to replace it.
        billingClientHelper?.destroy()
    }

    /**
     * Empty string when no helper has been created yet.
     */
    override val countryCode: String
        get() = billingClientHelper?.countryCode ?: ""

    /**
     * Produces a map string such as {vendorIAPVersion=6.1.0, vendorCountryCode=KR}, with an empty
     * country code before initialization.
     */
    override val internalInfo: String get() {
        return mapOf(
            "vendorIAPVersion" to "6.1.0",
            "vendorCountryCode" to countryCode
        ).toString()
    }

    /**
     * Google In App Billing 초기화 및 Setup 을 시작합니다.
     * @param context Billing Library 를 위한 초기화 API 입니다. (Google Play Billing requires use of an Android Context)
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        // A helper that is already ready is reused, so a repeated call neither reconnects nor
        // clears the product cache.
        if (isReadyVendor()) return Result.success(Unit)

        // Null when initialize has never run, which falls through to the else branch and creates a
        // helper.
        val connectionState = billingClientHelper?.connectionState
        when (connectionState) {
            // A running connection attempt is not interrupted; the caller gets an in-progress
            // error and has to call initialize again later.
            BillingClient.ConnectionState.CONNECTING -> {
                val message = "In initialize, Failed to BillingClient setup Connecting."
                NUIStoreLog.dd(message)
                return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
            }

            // A closed or disconnected helper is disposed before the new one below replaces it.
            BillingClient.ConnectionState.CLOSED,
            BillingClient.ConnectionState.DISCONNECTED -> {
                NUIStoreLog.dd("In initialize, Failed to BillingClient setup Close or Disconnected(.$connectionState)")
                dispose()
            }

            else -> {
            }
        }

        NUIStoreLog.dd("google-store iap sdk version: [6.1.0]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")

        // Every path that reaches this line installs a new helper; its out-of-app callback only
        // signals the processor and does not hand the purchase list on.
        billingClientHelper = GoogleStoreBillingClientHelper().apply {
            // Google Play 외부에서 이루어지는 결제 콜백 등록(프로모션 및 외부결제).
            setOutOfAppPurchasesCallback(object : GoogleStoreBillingClientHelper.OutOfAppPurchasesCallback {
                override fun onPurchaseUpdated(purchases: List<Purchase?>) {
                    NUIStoreLog.dd("In OutOfAppPurchaseCallback, Query outside app purchases were successful.")
                    NUIStoreOutOfAppPurchasesProcessor.onUpdated()
                }
            })
        }

        // The Result comes straight from the connection attempt, and the readiness checks in the
        // other methods rely on that attempt having succeeded.
        return billingClientHelper!!.startServiceConnection(context)
    }

    override fun isNotReadyVendor(): Boolean = !(isReadyVendor())

    /**
     * False both when no helper exists and when the existing helper reports that it is not ready.
     */
    override fun isReadyVendor(): Boolean = billingClientHelper?.isReady ?: false

    /**
     * Needs no readiness check because it only opens a Play page through ACTION_VIEW and never
     * touches the billing client.
     */
    override fun openPaymentMethodsManagement(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/paymentmethods")
        activity.startActivity(intent)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        // For productId "p1" this builds subscriptions?sku=p1&package= followed by
        // NUIStore.packageName; a null or empty id opens the general subscriptions page.
        val subsManagementUrl = if (productId.isNullOrEmpty()) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                productId,
                NUIStore.packageName)
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(subsManagementUrl)
        activity.startActivity(intent)
    }

    override suspend fun purchaseProduct(activity: Activity, productId: String, quantity: Int, payload: String, encryptedUserId: String?): Result<NUIVendorPurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")

        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        // Trimming makes a whitespace-only id such as "  " count as empty.
        if (productId.trim().isEmpty()) {
            val message = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(message))
        }

        // Only details stored by checkPurchasableProduct are found here; requestProducts does not
        // fill this cache, so a purchase must follow a successful checkPurchasableProduct for the
        // same id.
        val productDetails = purchasableProductDetailsCache.get(productId)
        if (productDetails == null) {
            NUIStoreLog.e(Store.VENDOR, "In purchaseProduct, ProductDetails is invalid.")
            return Result.failure(NUIStoreErrors.vendorNotAvailableToPurchaseError())
        }

        // The type is kept so that the returned purchase records whether it is an in-app product
        // or a subscription.
        val productType = productDetails.productType

        val purchaseResult = billingClientHelper!!.initiatePurchaseFlow(
            activity = activity,
            productDetails = productDetails,
            obfuscatedAccountId = encryptedUserId,
            obfuscatedProfileId = payload
        )

        // Each outcome of the purchase flow maps to exactly one result. A completed purchase
        // becomes success; pending, already-owned, unhandled and unavailable outcomes each become
        // their own store error; the last branch passes the helper's error through unchanged.
        return purchaseResult.fold(
            // 최초 구매 성공
            { purchase ->
                NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")
                Result.success(NUIGoogleStorePurchase(productType, purchase))
            },
            {
                NUIStoreLog.v("In purchaseProduct, the purchase is in a PENDING state.")
                Result.failure(NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction))
            },
            {
                NUIStoreLog.v("In purchaseProduct, the purchase is already owned.")
                Result.failure(NUIStoreErrors.vendorItemNotConsumedError())
            },
            {
                NUIStoreLog.v("In purchaseProduct, the purchase is in a unhandled state.")
                Result.failure(NUIStoreErrors.vendorUnhandledError("the purchase is in a unhandled state."))
            },
            // 구매 불가
            {
                NUIStoreLog.v("In purchaseProduct, Failed Purchases. unknown problem. can't request purchase flow.")
                Result.failure(NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.ItemUnavailable, "unknown problem. can't request purchase flow."))
            },
            // 에러 발생
            { error ->
                Result.failure(error)
            }
        )
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        // A failed query returns success with an empty list rather than a failure.
        val purchases = billingClientHelper!!.queryPurchases(BillingClient.ProductType.INAPP, true)
            .getOrNull() ?: return Result.success(emptyList())

        NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
        return Result.success(purchases.map { NUIGoogleStorePurchase(BillingClient.ProductType.INAPP, it) })
    }

    override suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[querySubscriptionPurchase]")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        val purchases = billingClientHelper!!.queryPurchases(BillingClient.ProductType.SUBS, true)
            .getOrNull() ?: return Result.success(emptyList())

        NUIStoreLog.dd("In querySubscriptionPurchase, Query subscription purchases was successful.")
        // Acknowledged subscriptions are dropped, so only those still waiting for acknowledgement
        // are returned, while queryPurchases above keeps every in-app purchase.
        return Result.success(purchases.filter { !it.isAcknowledged }.map { NUIGoogleStorePurchase(BillingClient.ProductType.SUBS, it) })
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        // An empty id list is rejected before any billing request is made.
        if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        }

        // A failed details query is returned as-is through the non-local return inside getOrElse.
        val productDetailsList = billingClientHelper!!.queryProductDetails(productIds)
            .getOrElse { throwable -> return Result.failure(throwable) }

        NUIStoreLog.dd("In requestProductDetails, Finished queryProductDetailsAsync(count:${productIds.size}). ProductDetails result list count:${productDetailsList.size}")
        // 조회되지 않은 상품 식별자만 남긴다.
        val invalidProductIds = productIds.toMutableList()
        // For ids [a, b, c] with details returned for c and a, the result is [c, a, invalid b]:
        // found products keep the order of the returned details, and unmatched ids follow in input
        // order.
        val products = productDetailsList.map {
            // removeAll drops every copy of a matched id, so an id listed twice and not found
            // yields two invalid products.
            invalidProductIds.removeAll { productId -> productId == it.productId }
            // Only the subscription type selects the subscription model; every other type, in-app
            // included, uses the plain product model.
            if (it.productType == BillingClient.ProductType.SUBS) NUIGoogleStoreSubscriptionProduct(it)
            else NUIGoogleStoreProduct(it)
        }

        return Result.success(products + invalidProductIds.map { NUIVendorInvalidProduct(it) })
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        // Trimming rejects whitespace-only tokens as well as empty ones.
        if (consumeToken.trim().isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In consumePurchase, consumeToken parameter is invalid.")
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError("In consumePurchase, consumeToken parameter is invalid."))
        }

        val result = billingClientHelper!!.consume(consumeToken)
        // exceptionOrNull is non-null whenever isFailure is true, so the helper's own exception is
        // passed on as the failure.
        if (result.isFailure) return Result.failure(result.exceptionOrNull()!!)
        NUIStoreLog.dd("In consumePurchase, Finished consume.")
        return Result.success(Unit)
    }

    override suspend fun acknowledgePurchase(acknowledgeToken: String): Result<Unit> {
        NUIStoreLog.dd("[acknowledgePurchase] acknowledgeToken:$acknowledgeToken")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        // Only the empty string is rejected here; no trimming is applied.
        if (acknowledgeToken.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In acknowledgePurchase, consumeToken parameter is invalid.")
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError("In acknowledgePurchase, consumeToken parameter is invalid."))
        }

        // Returns the helper's exception unchanged on failure, the same way consumePurchase does.
        val result = billingClientHelper!!.acknowledgePurchase(acknowledgeToken)
        if (result.isFailure) return Result.failure(result.exceptionOrNull()!!)
        NUIStoreLog.dd("In acknowledgePurchase, Finished acknowledge.")
        return Result.success(Unit)
    }

    /**
     * Delegates straight to the review manager without checking billing readiness.
     */
    override fun requestStoreReview(activity: Activity) {
        GoogleStoreReviewManager.requestStoreReview(activity)
    }

    /**
     * 스토어 상품 중 단일 상품을 구매 가능 여부를 확인 합니다.<br/>
     *
     * @param productId 구매 상품의 식별자.
     * @return [Result]<[NUIGoogleStoreProduct]> Success, 구매가능한 상품 객체. 구매가능하지 않은 경우 Failure.
     */
    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        if (productId.trim().isEmpty()) {
            val message = "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(message))
        }

        // Queries just this one id; a query failure is returned through getOrElse.
        val productDetailsList = billingClientHelper!!.queryProductDetails(listOf(productId))
            .getOrElse { throwable -> return Result.failure(throwable) }

        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")
        // Details for any other id in the response are ignored, and having no match is reported as
        // an unregistered product.
        val productDetails = productDetailsList.find { it.productId == productId }
            ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())

        val purchasableProduct = if (productDetails.productType == BillingClient.ProductType.SUBS)
            NUIGoogleStoreSubscriptionProduct(productDetails)
        else
            NUIGoogleStoreProduct(productDetails)

        // Caching only after a successful lookup is what lets purchaseProduct accept this id
        // afterwards; storing the same id again replaces the older details.
        purchasableProductDetailsCache.put(productId, productDetails)
        return Result.success(purchasableProduct)
    }

    // ---------------------------------------------------
    // NUIPromotionVendor 인터페이스 메소드 구현
    // ---------------------------------------------------
    override fun getPromotionType(purchase: NUIVendorPurchase): PromotionType? {
        // For any purchase that is not an NUIGoogleStorePurchase all three values stay null, so
        // the first check below classifies it as Promo.
        var parsedObfuscatedAccountId: String? = null
        var parsedObfuscatedProfileId: String? = null
        var parsedOrderId: String? = null
        if (purchase is NUIGoogleStorePurchase) {
            parsedObfuscatedAccountId = purchase.obfuscatedAccountId
            parsedObfuscatedProfileId = purchase.obfuscatedProfileId
            parsedOrderId = purchase.orderId
        }

        // The checks run in a fixed order and the first match wins: an empty order id with account
        // "u1" gives Promo, while order id "o1" with an empty account id gives PlayPoint.
        NUIStoreLog.dd("In isPromotionPurchase, parsed orderId:$parsedOrderId, accountId:$parsedObfuscatedAccountId")
        // OrderId == null or "" -> 프로모션 구매
        if (parsedOrderId.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, promotion purchase type!!!")
            return PromotionType.Promo
        }

        // AccountId == ""-> Google Play 포인트 결제
        if (parsedObfuscatedAccountId.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, out of app(google play point) purchase type!!!")
            return PromotionType.PlayPoint
        }

        // AccountId == SimulatePromo -> 시뮬레이션 프로모션 구매.
        if ("0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63" == parsedObfuscatedAccountId) {
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, simulate purchase type!!!")
            return PromotionType.SimulatePromo
        }

        // ProfileId(encryptedUserId) == ""-> 비정상 프로모션 결제(또는 엣지케이스)
        if (parsedObfuscatedProfileId.isNullOrEmpty()) {
            // Reached only when the order id and account id are present and the account id differs
            // from the fixed value.
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, unknown purchase type!!! profileId:$parsedObfuscatedProfileId")
            return PromotionType.Unknown
        }

        // Null means none of the promotion cases applies: the order id is present, the account id
        // is non-empty and not the fixed value, and the profile id is non-empty.
        return null
    }

    // ---------------------------------------------------
    // NUITestSupportVendor 인터페이스 메소드 구현
    // ---------------------------------------------------
    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, isPromotion: Boolean): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")
        // Test-support methods report failure as false or a plain return instead of a Result.
        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }

        NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, productId:$productId isPromotion:$isPromotion activity:$activity")
        // onFailure only logs; getOrElse then returns false from the whole method.
        val productDetailsList = billingClientHelper!!.queryProductDetails(listOf(productId))
            .onFailure {
                NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, Failed queryProductDetails.")
            }.getOrElse { return false }

        // A product id missing from the response returns false without a log line.
        val productDetails = productDetailsList.find { it.productId == productId } ?: return false

        NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, Purchasing.")

        // Uses product details fetched directly rather than the purchasable cache; a promotion run
        // puts the encrypted, hex-encoded fixed label in the account id, otherwise null, and the
        // profile id is null in both cases.
        val purchaseResult = billingClientHelper!!.initiatePurchaseFlow(
            activity = activity,
            productDetails = productDetails,
            obfuscatedAccountId = if (isPromotion) NXCrypto().encrypt("store.billing.simulate.promo".toByteArray(), NXToyCryptoType.COMMON, 0).toHexString() else null,
            obfuscatedProfileId = null
        )

        // True only when the flow's result reports success; every other outcome returns false.
        if (purchaseResult.isSuccess()) {
            val purchase = purchaseResult.getOrNull()
            NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, PurchasesUpdated(Vendor Purchase) successful. purchase:$purchase")
        } else {
            return false
        }
        return true
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")
        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        // Called without arguments, so the helper's default query applies; a failed query ends the
        // method silently.
        val purchases = billingClientHelper!!
            .queryPurchases()
            .getOrNull() ?: return

        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchases.size} order.")
        // Consumes every returned purchase one after another; a failed consume is neither logged
        // nor retried, and the method reports nothing either way.
        purchases.forEach { purchase ->
            val consumeToken = purchase.purchaseToken
            // onSuccess only logs the consumed purchase.
            billingClientHelper!!.consume(consumeToken).onSuccess {
                NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase:$purchase")
            }
        }
    }
}
