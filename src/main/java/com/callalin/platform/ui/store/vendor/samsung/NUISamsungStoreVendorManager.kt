/*
 * Adapts a Samsung store in-app purchase helper to the shared NUIVendor and NUITestSupportVendor
 * interfaces. initialize must run first, because it creates the helper and starts its service
 * connection. Every later call checks isReadyVendor and either returns a not-initialized failure
 * or, for the test-support calls, logs and stops. Product, purchase and consume calls forward to
 * the helper and wrap its results in the NUISamsungStore product and purchase types, reporting
 * errors through Result rather than by throwing. The single helper field is the only state the
 * methods share, and dispose releases it.
 */
package com.callalin.platform.ui.store.vendor.samsung

import android.app.Activity
import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.samsung.client.SamsungStoreIAPHelper

internal class NUISamsungStoreVendorManager : NUIVendor, NUITestSupportVendor {
    override val marketType: String = NUIMarketType.Samsung.rawValue
    override val name: String = "Samsung(Galaxy)Store"
    override val countryCode: String
        get() = ""

    override val internalInfo: String
        get() {
            return mapOf("vendorIAPVersion" to "6.1.0.004").toString()
        }

    private val notInitializedFailureReason: String = "SamsungStoreIAPHelper is not ready. Try initialize()."
    /**
     * The error is built once when the object is constructed and is returned by every guarded
     * method, so all of them report the same reason.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    private lateinit var iapClientHelper: SamsungStoreIAPHelper

    override suspend fun initialize(context: Context): Result<Unit> {
        // Repeated calls after a successful connection return success early and keep the existing
        // helper. If the helper exists but is not ready, execution continues and a fresh helper is
        // assigned.
        if (isReadyVendor()) {
            // 이미 초기화가 완료되었으면 성공 응답
            return Result.success(Unit)
        }

        NUIStoreLog.dd("samsung-store iap sdk version: [6.1.0.004]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")

        iapClientHelper = SamsungStoreIAPHelper()

        val result = iapClientHelper.startServiceConnection(context)
        return result
    }

    override fun isNotReadyVendor(): Boolean {
        return !isReadyVendor()
    }

    override fun isReadyVendor(): Boolean {
        // The isInitialized check comes first because reading the lateinit field before initialize
        // has assigned it would throw.
        return this::iapClientHelper.isInitialized && iapClientHelper.isReady()
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        }

        // 여러 상품 ID를 ","로 합쳐 한 번에 조회한다.
        val productIdsJoined = productIds.joinToString(separator = ",")

        // muhashSet starts as every requested ID, and IDs the store returns are removed from it,
        // so whatever is left is reported as invalid.
        val muhashSet = productIds.toMutableList()

        // The return inside onFailure exits requestProducts with the helper's failure, so the
        // getOrThrow call only ever runs on a success.
        val result = iapClientHelper.getProductsDetailsAsync(productIdsJoined)
            .onSuccess { productDetailList ->
                NUIStoreLog.dd("In requestProducts, Finished getProductsDetails(count:${productIds.size}). ProductDetails result list count:${productDetailList.size}")
            }
            .onFailure { result ->
                return Result.failure(result)
            }.getOrThrow()

        // This map is used only for the side effect of removing IDs. For a request of a,b,c where
        // the store returns a and c, muhashSet ends as [b], and the result holds two products plus
        // one invalid entry for b. removeAll drops every duplicate of a matched ID.
        result.map { productDetail ->
            muhashSet.removeAll { id ->
                id == productDetail.itemId
            }
        }

        val marketProductList = result.map { NUISamsungStoreProduct(it) }
        val invalidProducts = muhashSet.map { NUIVendorInvalidProduct(it) }

        // Valid products always come before invalid ones in the combined list.
        return Result.success(marketProductList + invalidProducts)
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUISamsungStoreVendorManager")
        // Calling dispose before initialize does nothing.
        if (!this::iapClientHelper.isInitialized) {
            return
        }

        iapClientHelper.destroy()
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")
        if(isNotReadyVendor()){
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. ${notInitializedFailureReason}")
            return
        }

        // If the purchase query fails, the method returns silently with nothing consumed.
        val purchases = iapClientHelper.queryPurchases().getOrNull() ?: return
        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchases.size} order.")
        // Purchases are consumed one at a time in list order. A failed consume is not logged and
        // does not stop the remaining purchases.
        purchases.forEach { purchase ->
            val purchaseId: String = purchase.purchaseId
            iapClientHelper.consume(purchaseId)
                .onSuccess {
                    NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
                }
        }
    }

    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")
        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }
        // A failed query is turned into a successful empty list through a non-local return, so
        // callers cannot tell a failure apart from having no purchases.
        return iapClientHelper.queryPurchases()
            .onSuccess {
                NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
            }.onFailure {
                // 조회에 실패하면 로그 없이 빈 목록으로 응답한다.
                return Result.success(emptyList())
            }.getOrThrow().map { NUISamsungStoreOwnedPurchase(it) }.let {
                return Result.success(it)
            }
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String,
        encryptedUserId: String?
    ): Result<NUIVendorPurchase> {

        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")
        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // Trimming means an ID made only of whitespace is rejected as empty.
        if (productId.trim().isEmpty()) {
            val reason = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError(reason)
            )
        }

        // A failure from the payment flow passes through map unchanged. Only a successful purchase
        // is wrapped.
        return iapClientHelper.startPaymentFlow(productId, payload).onSuccess { purchase ->
            NUIStoreLog.dd("In purchaseProduct, onPayment(Vendor Purchase) successful.")
        }.map {
            NUISamsungStorePurchase(it)
        }
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        if (productId.trim().isEmpty()) {
            val reason =
                "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(
                NUIStoreErrors.vendorEmptyProductIdentifiersError(reason)
            )
        }

        // The helper may return several items, so only the one whose itemId exactly matches is
        // kept, and null is produced when none matches.
        val product = iapClientHelper.getProductsDetailsAsync(productId).map {
            NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")
            // A null result here becomes the unregistered-product failure via the elvis return
            // below, while a helper failure is returned as is by getOrElse.
            return@map it.firstOrNull { productVo -> productVo.itemId == productId }
        }.getOrElse { exception ->
            return Result.failure(exception)
        } ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())

        return Result.success(NUISamsungStoreProduct(product))
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")
        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // Only a zero-length token is rejected here. A token made of whitespace still reaches the
        // helper.
        if (consumeToken.isEmpty()) {
            NUIStoreLog.e(
                Store.VENDOR,
                "In consumePurchase, consumeToken parameter is invalid."
            )

            return Result.failure(
                NUIStoreErrors.vendorParameterInvalidError("In consumePurchase, consumeToken parameter is invalid.")
            )
        }

        // On success, the non-local return inside map yields Result.success(Unit), and a consume
        // failure is returned unchanged.
        return iapClientHelper.consume(consumeToken).onSuccess {
            NUIStoreLog.dd("In consumePurchase, Finished consume.")
        }.map {
            return Result.success(Unit)
        }
    }

    /**
     * Test Only API
     */
    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")

        // When the vendor is not ready, the call logs the not-initialized reason and reports
        // false.
        if(isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. ${notInitializedFailureReason}")
            return false
        }

        return false
    }
}
