/*
 * Rebuilds subscription restore transactions from the billing vendor and reconciles them with the
 * Stamp server's subscription list. createTransactions turns each vendor subscription purchase
 * into a mutable transaction, sorted by promotion type and by whether its restore token has the
 * stamp format. The other two methods take that list, as their KDoc notes:
 * skipSubscriptionLinkWhenActivated edits matching transactions in place, and deliveryCompletion
 * filters them by status and user. Because the edits are in place, deliveryCompletion sees them
 * only when called after the skip step, and all three read the same constructor params.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreError
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreTransaction
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreVendorPurchase
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

/**
 * Holds only the restore params; params.userId is both the Stamp lookup key and the owner value
 * written onto new stamp-format transactions and checked by the filter.
 */
internal class NUISubscriptionRestoreHelper(private val params: NUIRestoreParams) {

    companion object {
        // 구독 복원 토큰(stampId) 형식: s<13자리 숫자>:<32자리 영숫자>:<marketType>
        val regex = Regex("^s[0-9]{13}:[0-9a-zA-Z]{32}:${NUIStore.marketType}$")
    }

    /**
     * [transactions] 중 PaymentCompleted 상태이면서
     * 인터페이스로 전달받은 userId와 일치하는 주문만 골라 Return 합니다.
     *
     * @param transactions [createTransactions]
     */
    internal fun deliveryCompletion(
        transactions: List<NUIStoreMutableTransaction>
    ): List<NUIStoreMutableTransaction> {
        // Transactions moved to Purchased by skipSubscriptionLinkWhenActivated drop out here, as
        // do ones whose userId it replaced with a different server value; an empty input gives an
        // empty list.
        return transactions.filter {
            it.status == NUIStoreTransactionStatus.PaymentCompleted
                    && it.userId == params.userId
        }
    }

    /**
     * Stamp 서버에서 userId 의 구독 목록을 조회하여
     * 이미 활성화된 구독과 일치하는 [transactions] 의 상태를 Purchased 로 전이 합니다.
     * 조회 실패 시 오류를 로그로 남깁니다.
     *
     * @param transactions [createTransactions]
     */
    internal suspend fun skipSubscriptionLinkWhenActivated(transactions: List<NUIStoreMutableTransaction>) {
        // Avoids the network call entirely when there is nothing to match.
        if (transactions.isEmpty()) {
            return
        }

        val sdk = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Subscriptions(NUIStore.ticket, params.userId)
        )
        val service = NXPStampApiService()
        // The call yields a Result, so success and failure are told apart by isSuccess and
        // exceptionOrNull rather than by catching an exception.
        val request = service.subscriptions(sdk)

        when {
            request.isSuccess -> {
                val response = request.getOrThrow()
                NUIStoreLog.dd("[get subscriptions - success] response:$response")

                response.subscriptions.forEach {
                    val key = it.subscriptionKey

                    // Matches by key prefix: with package name com.a and originalId X1, a key must
                    // start with com.a:X1. The first such transaction wins, and transactions with
                    // a null or empty originalId are never picked.
                    transactions.find { transaction ->
                        !transaction.originalId.isNullOrEmpty()
                                && key.startsWith("${NUIStore.packageName}:${transaction.originalId}")
                    }?.let { transaction ->
                        transaction.userId = it.userId
                        // Purchased marks the subscription as already active on the server and
                        // takes it out of deliveryCompletion's PaymentCompleted filter; the
                        // server's userId and servicePayload overwrite the local ones at the same
                        // time.
                        transaction.status = NUIStoreTransactionStatus.Purchased
                        transaction.servicePayload = it.servicePayload

                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in skipSubscriptionLinkWhenActivatedWithUserId, update vendor subscription.",
                            mapOf(
                                StoreTransaction to transaction.toString()
                            )
                        )
                    } ?: return
                }
            }

            else -> request.exceptionOrNull()?.let {
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.RESTORE,
                    "[subscriptions - fail]",
                    mapOf(
                        StoreError to error.toJsonString()
                    )
                )
            }
        }
    }

    /**
     * Vendor 의 querySubscriptions 를 호출하여 구독 주문을 조회합니다.
     *
     * -- 각 주문의 개별 처리 --
     * 프로모션이 아니고 restoreToken 이 stampId 형식인 주문은 VendorPurchased 트랜젝션으로,
     * 그 외의 주문은 RecoverInitialized 트랜젝션으로 생성합니다.
     *
     * 조회에 실패하거나 Vendor 가 구독을 지원하지 않으면 빈 목록을 Return 합니다.
     */
    internal suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        // Vendors that do not implement subscriptions give an empty list, the same result as a
        // failed query.
        val billing = NUIVendorHolder.get.vendor as? NUISubscriptionVendor
            ?: return emptyList()

        val queryResult = billing.querySubscriptions()
        // A failed query returns empty without logging, so callers cannot tell a failure apart
        // from having no purchases.
        if (queryResult.isFailure) {
            return emptyList()
        }

        val purchases = queryResult.getOrThrow()
        if (purchases.isNotEmpty()) {
            NUIStoreLog.i(
                Store.RESTORE,
                "callback querySubscriptions.",
                mapOf(
                    StoreVendorPurchase to purchases.toString()
                )
            )
        }

        return purchases.map {
            val stampId = it.restoreToken
            // The promotion check runs first, so a promotion purchase becomes RecoverInitialized
            // even when its restore token has the stamp format; only a non-promotion vendor or a
            // null promotion type falls through to the token check.
            return@map when {
                (billing as? NUIPromotionVendor)?.getPromotionType(it) != null -> {
                    NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).apply {
                        restoreParams = params
                        vendorPurchase = it
                    }.also {
                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in createTransaction, Vendor Restore(unknown).",
                            mapOf(
                                StoreTransaction to it.toString()
                            )
                        )
                    }
                }

                // Only a token matching regex is treated as a stampId. That transaction carries
                // userId and stampId but no restoreParams, while the other branches carry
                // restoreParams and no userId.
                stampId.isNotEmpty() && stampId.matches(regex) -> {
                    NUIStoreMutableTransaction(NUIStoreTransactionStatus.VendorPurchased).apply {
                        userId = params.userId
                        this.stampId = stampId
                        vendorPurchase = it
                    }.also { transaction ->
                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in createTransaction, Vendor Restore(subscriptionId).",
                            mapOf(
                                StoreTransaction to transaction.toString()
                            )
                        )
                    }
                }

                else -> {
                    // Empty or off-format tokens end up here, with the same state and log message
                    // as the promotion branch.
                    NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).apply {
                        restoreParams = params
                        vendorPurchase = it
                    }.also {
                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in createTransaction, Vendor Restore(unknown).",
                            mapOf(
                                StoreTransaction to it.toString()
                            )
                        )
                    }
                }
            }
        }
    }
}
