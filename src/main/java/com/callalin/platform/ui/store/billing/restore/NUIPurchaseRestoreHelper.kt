/*
 * Builds restore transactions from two sources that share the user in params. createTransactions
 * asks the store vendor for its purchases and turns each one into a transaction. delivery asks the
 * stamp server for restorable stamps and turns each valid one into a transaction. It then returns
 * them directly or hands them to NUIBillingDeliverer, depending on NUIStore.deliveryVersion.
 * deliveryCompletion keeps only transactions whose userId matches params. A failed vendor query or
 * failed server call ends in an empty list.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.NUIBillingDeliverer
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import java.util.LinkedList
import kotlin.math.max

/**
 * params.userId is sent in the stamp request and used by the final userId filter, and the whole
 * params object is attached to recovery transactions.
 */
class NUIPurchaseRestoreHelper(private val params: NUIRestoreParams) {

    internal suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        val vendor = NUIVendorHolder.get.vendor
        // Stays empty unless the query succeeds, so an empty successful result yields no
        // transactions.
        var callbackPurchases = emptyList<NUIVendorPurchase>()
        val result = vendor.queryPurchases()
        /**
         * 1.인앱 스토어에 구매 목록 조회
         *   :스토어의 queryPurchases 함수를 호출하여  스토어로 부터 구매 목록을 가져옵니다.
         * - 리턴: 구매 목록
         * - 결과: 구매 목록
         */
        result.onSuccess { r ->
            callbackPurchases = r
        }
        // Any query failure discards the results and returns no transactions at all.
        if (result.exceptionOrNull() != null) {
            return emptyList()
        }

        if (callbackPurchases.isNotEmpty()) {
            NUIStoreLog.i(
                Store.RESTORE, "callback queryPurchases.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreVendorPurchase to callbackPurchases.toString()
                )
            )
        }
        /**
         * 2. 구매 목록 분류 및 트랜잭션 목록 생성
         *   : 구매 목록을 상태에 맞게 분류하고 커스텀 트랜젝션 하나씩 만듭니다.
         * - 인자: 구매 목록
         * - 결과: 트랜젝션 목록.
         */
        // 구매 목록을 확인하여 보상형 프로모션 상태를 확인한 후에, 커스텀 트랜젝션을 생성합니다.
        val mutableTransactions = callbackPurchases.map { purchase ->
            val restoreToken = purchase.restoreToken
            // 보상형 프로모션 타입
            val promotionType = (vendor as? NUIPromotionVendor)?.getPromotionType(purchase)

            // A purchase counts as stamp-backed only when it has no rewarded promotion type and
            // its token matches regex. For example, a token of 't', 13 digits, ':', 32 letters or
            // digits, ':' and the market type passes; a promotion purchase never does, even with a
            // matching token.
            if (promotionType == null && restoreToken.isNotEmpty() && restoreToken.matches(regex)) {
                // The token becomes the stampId, so later states can look up this purchase on the
                // stamp server.
                NUIStoreMutableTransaction(NUIStoreTransactionStatus.VendorPurchased).also { transaction ->
                    transaction.stampId = restoreToken
                    transaction.vendorPurchase = purchase
                    NUIStoreLog.i(
                        Store.RESTORE, "in createTransaction, Vendor Restore(stampId).",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                    )
                }
            } else {
                // Without a usable stampId, the transaction starts in the recovery status and
                // carries params, so recovery can run with the user's restore parameters.
                NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).also { transaction ->
                    transaction.restoreParams = params
                    transaction.vendorPurchase = purchase
                    NUIStoreLog.i(
                        Store.RESTORE, "in createTransaction, Vendor Restore(unknown).",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                    )
                }
            }
        }
        return mutableTransactions
    }

    internal suspend fun delivery(): List<NUIStoreMutableTransaction> {
        // The restore request carries the store ticket, this user's id and the market type
        // currently held by NUIStore.
        val api = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Restore(
                ticket = NUIStore.ticket,
                userId = params.userId,
                storeVendor = "toy",
                marketType = NUIStore.marketType
            )
        )
        val service = NXPStampApiService()
        service.restore(api)
            .onSuccess { responseObject ->
                NUIStoreLog.dd("[restore - success] responseObject:$responseObject")
                val mutableTransactions = mutableListOf<NUIStoreMutableTransaction>()
                responseObject.restoreStamps
                    .map { stamp ->
                        var mutableTransaction: NUIStoreMutableTransaction? = null
                        if (
                            stamp.products.isNotEmpty() &&
                            stamp.stampId.isNotEmpty() &&
                            stamp.stampToken.isNotEmpty()
                        ) {
                            mutableTransaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.PaymentCompleted).apply {
                                billingPlanType = NUIBillingPlan.Purchase
                                stampId = stamp.stampId
                                stampToken = stamp.stampToken
                                userId = params.userId
                                servicePayload = stamp.servicePayload
                                stamp.products.forEach {
                                    addPaymentProduct(
                                        NUIPaymentProduct(
                                            productId = it.productId,
                                            quantity = max(it.quantity, 1)
                                        )
                                    )
                                }
                            }
                        } else {
                            NUIStoreLog.e(Store.RESTORE, "[restore - fail] stamp server internal error. item:$stamp")
                        }
                        return@map mutableTransaction
                    }
                    .forEach {
                        it?.let  { it1 -> mutableTransactions.add(it1)}
                    }

                // With deliveryVersion 1 the valid transactions are returned undelivered. With any
                // other version they go through NUIBillingDeliverer, and its result is returned
                // instead.
                if (NUIStore.deliveryVersion == 1) {
                    return mutableTransactions
                }
                // Copies the list into a LinkedList, so the deliverer works on its own list rather
                // than on mutableTransactions.
                val deliverer = NUIBillingDeliverer(LinkedList(mutableTransactions))
                return deliverer.start()
            }
            .onFailure { throwable ->
                val error = throwable as NXPError
                NUIStoreLog.e(
                    Store.RESTORE, "[restore - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
            }

        // Reached only when the restore call fails, because both success paths return from inside
        // onSuccess.
        return emptyList()
    }

    // userId 와 일치하는 트랜잭션만 걸러냅니다.
    internal fun deliveryCompletion(
        transactions: MutableList<NUIStoreMutableTransaction>
    ) : List<NUIStoreMutableTransaction> {
        // filter returns a new list and leaves the passed list unchanged. A transaction whose
        // userId is null or belongs to another user is dropped.
        return transactions.filter { it.userId == params.userId }
    }

    companion object {
        /**
         * Built once, when the companion object is first accessed. It embeds the
         * NUIStore.marketType of that moment unescaped and anchors the whole token from start to
         * end.
         */
        val regex: Regex = "^t[0-9]{13}:[0-9a-zA-Z]{32}:${NUIStore.marketType}$".toRegex()
    }
}
