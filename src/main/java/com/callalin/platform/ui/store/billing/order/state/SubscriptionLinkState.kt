/*
 * Runs the stamp-service call that links an issued subscription id to the vendor's purchase data.
 * It requires the transaction's stampId and purchaseData to be non-empty, then sends both together
 * with NUIStore.ticket. On success the transaction's userId and stampId are replaced with the
 * values the server returns. Missing input, an incomplete response and a failed call all end the
 * step with an error.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * SubscriptionLinkState
 *
 * - Link subscription transaction id and purchase data (NXPStamp)
 */
internal class SubscriptionLinkState(
    override val transaction: NUIStoreMutableTransaction
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.Purchased

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to subscription link at stamp.")

        val stampId = transaction.stampId
        val purchaseData = transaction.purchaseData

        // If either value is empty, the whole transaction is logged and the step fails before the
        // network is used.
        if (stampId.isEmpty() || purchaseData.isEmpty()) {
            NUIStoreLog.e(
                Store.BILLING,
                "[purchase - failed] Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
            )
            throw NUIStoreErrors.billingParameterInvalidError("Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData")
        }

        val apiParam = NXPStampApi.SdkApi.SubscriptionLink(
            ticket = NUIStore.ticket,
            subscriptionTrxId = stampId,
            vendorPurchaseData = purchaseData
        )
        val param = NXPStampApi.Sdk(
            apiParam
        )

        val result = NXPStampApiService().subscriptionLink(param)
        result.onSuccess {
            NUIStoreLog.dd("[subscription link - success] response:$it")
            // Both fields must be non-empty, and this is checked before any write, so an invalid
            // response leaves the transaction unchanged.
            if (it.userId.isEmpty() || it.subscriptionId.isEmpty()) throw NUIStoreErrors.serverResponseInvalidError()
            // The server's values overwrite the ones held locally, including the stampId that
            // SubscriptionIssueState set.
            transaction.userId = it.userId
            transaction.stampId = it.subscriptionId
        }.onFailure {
            // The failure is cast to NXPError so that its JSON can be logged and then wrapped by
            // stampError.
            it as NXPError
            NUIStoreLog.e(
                Store.BILLING,
                "[subscription link - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to it.toJsonString().toString())
            )
            throw NUIStoreErrors.stampError(it)
        }
    }
}
