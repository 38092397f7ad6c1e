package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import org.json.JSONArray
import java.util.Locale

/**
 * [마켓 상품 검증 빌링 시스템]
 *
 * 마켓에 등록된 상품인지 검증한 뒤 실제 빌링 시스템으로 위임하는 구현
 *
 * @param system 실제 빌링 시스템 구현체
 */
class NUIBillingMimetorSystem(
    private val system: NUIBillingUniversalSystem
) : NUIBillingSystem {

    /**
     * [마켓 상품 조회]
     *
     * 마켓에 등록된 상품 목록을 요청합니다.
     *
     * @param productIds 상품 ID 목록
     * @return 마켓에 등록된 상품 ID 목록
     */
    private suspend fun requestMarketProducts(productIds: List<String>): Result<List<String>> {
        // Product IDs are sent as a JSON array string encoded to Base64.
        val responseResult = NXPStampApiService().marketProducts(
            NXPStampApi.Sdk(
                NXPStampApi.SdkApi.MarketProducts(
                    ticket = NUIStore.ticket,
                    marketType = NUIStore.marketType,
                    clientId = NUIStore.clientId,
                    pids = JSONArray(productIds).base64EncodeStr(),
                    deviceCountry = Locale.getDefault().country,
                    marketCountry = NUIVendorHolder.get.vendor.countryCode
                )
            )
        )

        return responseResult.fold(
            onSuccess = { responseObject ->
                NUIStoreLog.dd("[market products - success] responseObject:$responseObject")
                Result.success(responseObject.pids)
            },
            onFailure = { throwable ->
                val error = throwable as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[market products - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to "${error.toJsonString()}")
                )
                Result.failure(NUIStoreErrors.stampError(error = error))
            }
        )
    }

    /**
     * [결제 요청]
     *
     * 상품 결제를 요청합니다. 사전에 상품 조회를 통해 등록된 상품인지 검증 후 실제 빌링 시스템으로 위임합니다.
     *
     * @param activity 액티비티
     * @param params 결제 파라미터 (첫 번째 상품만 검증)
     * @param viewDelegate 뷰 딜리게이트
     * @return 결제 트랜잭션 결과
     */
    override suspend fun requestPayment(
        activity: Activity,
        params: NUIPaymentParams,
        viewDelegate: NUIStoreViewDelegate
    ): NUIStoreTransaction {

        // Only the first product is checked against the market. Any further products in params
        // reach the underlying system without that check.
        val productId = params.products.firstOrNull()?.productId
        if (productId == null) {
            return NUIStoreTransaction(
                NUIStoreTransactionStatus.Failed,
                params.products,
                error = NUIStoreErrors.billingParameterInvalidError(reason = "ProductId is empty.")
            )
        }

        // The market lookup must finish before payment, because an unregistered or unverifiable
        // product never reaches the underlying system.
        val marketProducts = requestMarketProducts(productIds = listOf(productId))

        marketProducts.exceptionOrNull()?.let { error ->
            return NUIStoreTransaction(
                NUIStoreTransactionStatus.Failed,
                params.products,
                error = error as NUIStoreError
            )
        }

        // This cannot throw, since a failed lookup has already returned above.
        val isRegisteredProduct = productId in marketProducts.getOrThrow()

        if (!isRegisteredProduct) {
            return NUIStoreTransaction(
                NUIStoreTransactionStatus.Failed,
                params.products,
                error = NUIStoreErrors.vendorUnregisteredProductError(reason = "Product is unregistered in galaxy system.")
            )
        }

        return system.requestPayment(activity, params, viewDelegate)
    }

    /**
     * [상품 정보 요청]
     *
     * 상품 정보를 요청합니다. 사전에 상품 조회를 통해 등록된 상품인지 검증 후 실제 빌링 시스템으로 위임합니다.
     *
     * 마켓에 등록된 상품이 없는 경우, 요청한 모든 상품을 기본 상품 정보로 응답합니다.
     *
     * @param productIds 상품 ID 목록
     * @return 상품 정보 목록
     */
    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIStoreProduct>> {
        val marketProducts = requestMarketProducts(productIds = productIds)

        marketProducts.exceptionOrNull()?.let { error ->
            return Result.failure(error as NUIStoreError)
        }

        val marketProductIds = marketProducts.getOrThrow()

        // An empty market list returns every requested ID as a bare product, and the underlying
        // system is never called.
        if (marketProductIds.isEmpty()) {
            return Result.success(productIds.map {
                NUIStoreProduct(
                    productId = it
                )
            })
        }

        // List minus set keeps the request order and any duplicates. For example, requesting [a,
        // b, c] when the market returns [b] gives [a, c] here.
        val unregisteredProducts = (productIds - marketProductIds.toSet()).map {
            NUIStoreProduct(
                productId = it
            )
        }

        // Only market IDs are sent to the underlying system, and the unregistered bare products
        // are appended after its results. If that call fails, the whole result fails and the bare
        // products are dropped.
        return system.requestProducts(productIds = marketProductIds)
            .fold(
                onSuccess = { storeProducts ->
                    Result.success(storeProducts + unregisteredProducts)
                },
                onFailure = { error ->
                    Result.failure(error)
                }
            )
    }

    /**
     * [복원 요청]
     *
     * 결제 복원을 요청합니다. 실제 빌링 시스템으로 위임합니다.
     *
     * @param params 복원 파라미터
     * @return 복원된 트랜잭션 목록
     */
    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> {
        // Restore skips the market check and goes straight to the underlying system.
        return system.restore(params)
    }
}
