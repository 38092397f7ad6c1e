/*
 * Runs the stamp-service call that issues a subscription transaction id for the first payment
 * product. process builds a SubscriptionIssue request from NUIStore's global ticket, client,
 * package and market values and the transaction's user, meta and payloads. On success it saves
 * subscriptionId as the transaction's stampId, which SubscriptionLinkState later requires, and
 * also saves encryptedUserId. Any failure is logged and rethrown as a stamp error.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampIssueType
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * SubscriptionIssueState
 *
 * - Issue subscription transaction id (NXPStamp)
 */
internal class SubscriptionIssueState(
    override val transaction: NUIStoreMutableTransaction,
    private val issueType: NXPStampIssueType = NXPStampIssueType.Normal
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.Issued

    /**
     * With the Restore issue type, "Recover" is put in front of the default state name. Every
     * other issue type keeps the default unchanged.
     */
    override val stateName: String = when (issueType) {
        NXPStampIssueType.Restore -> "Recover${super.stateName}"
        else -> super.stateName
    }

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to subscription issue at stamp. issueType:$issueType")

        // Only the first payment product is sent, and an empty list throws before any network
        // call.
        val product =
            transaction.paymentProducts.firstOrNull()
                ?: throw NUIStoreErrors.billingParameterInvalidError("in SubscriptionIssueState, transaction.paymentProducts is empty.")

        // productType is always "toy". The transaction's meta is sent as issueTypeDescription, and
        // stampPayload is sent as servicePayloadSignature.
        val apiParam = NXPStampApi.SdkApi.SubscriptionIssue(
            ticket = NUIStore.ticket,
            clientId = NUIStore.clientId,
            packageName = NUIStore.packageName,
            userId = transaction.userId,
            productType = "toy",
            marketType = NUIStore.marketType,
            gameProductId = product.productId,
            issueType = issueType.rawValue,
            issueTypeDescription = transaction.meta,
            servicePayload = transaction.servicePayload,
            servicePayloadSignature = transaction.stampPayload
        )
        val param = NXPStampApi.Sdk(
            apiParam
        )

        val result = NXPStampApiService().subscriptionIssue(param)
        result.onSuccess {
            NUIStoreLog.dd("[subscription issue - success] response:$it")
            // A successful call with an empty subscriptionId still counts as an invalid response.
            // The throw happens before the transaction is written, so it is not partly updated.
            if (it.subscriptionId.isEmpty()) throw NUIStoreErrors.serverResponseInvalidError()
            transaction.stampId = it.subscriptionId
            transaction.encryptedUserId = it.encryptedUserId
        }.onFailure {
            // The failure is cast to NXPError so its JSON can be logged and then wrapped by
            // stampError.
            it as NXPError
            NUIStoreLog.e(
                Store.BILLING,
                "[subscription issue - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to it.toJsonString().toString())
            )
            throw NUIStoreErrors.stampError(it)
        }
    }
}
