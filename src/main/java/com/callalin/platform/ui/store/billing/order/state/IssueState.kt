package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampIssueType
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Represents the state where the order is being issued to the stamp API.
 * This state interacts with the stamp API to issue the order and updates the transaction status accordingly.
 *
 * @property transaction The transaction object representing the order. This is a mutable object to allow for state updates.
 * @property issueType The type of issue being processed, such as restoring an issue.
 */
class IssueState(
    override val transaction: NUIStoreMutableTransaction,
    private val issueType: NXPStampIssueType
) : NUIOrderState {

    /**
     * The status of the transaction, which is set to `NUIStoreTransactionStatus.Issued`.
     */
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.Issued

    /**
     * The name of the current state, prefixed with "Recover" if the issue type is restore.
     */
    override val stateName: String
        get() = if (issueType == NXPStampIssueType.Restore) {
            "Recover${super.stateName}"
        } else {
            super.stateName
        }

    /**
     * Processes the issue by interacting with the stamp API and updating the transaction.
     *
     * The process involves:
     * - Retrieving the first payment product from the transaction.
     * - Sending a request to the stamp API with the required parameters.
     * - Updating the transaction with the received stamp and user information.
     */
    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to issue at stamp. issueType:$issueType")

        // Only the first payment product is sent. An empty list fails the step with a parameter
        // error before any network call.
        val product: NUIPaymentProduct = transaction.paymentProducts.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in IssueState, transaction.paymentProducts is empty.")

        // Arguments are positional, so their order must match the Issue constructor's parameter
        // order.
        val issueApi = NXPStampApi.SdkApi.Issue(
            NUIStore.ticket,
            NUIStore.clientId,
            NUIStore.packageName,
            transaction.userId,
            "toy",
            NUIStore.marketType,
            product.productId,
            issueType.rawValue,
            product.name,
            product.price,
            product.meta,
            transaction.meta,
            transaction.servicePayload,
            transaction.stampPayload,
            transaction.presentFlag,
            transaction.presentMeta,
            transaction.inflowPath,
            product.quantity,
            transaction.cartId
        )

        val stampRequest = NXPStampApi.Sdk(issueApi)
        val service = NXPStampApiService()

        service.issue(stampRequest)
            .onSuccess { response: NXPStampIssueResponse ->
                NUIStoreLog.dd("[issue - success] response:$response")

                // An empty stamp ID counts as an invalid server response. Throwing here leaves
                // transaction.stampId unchanged, and PurchaseState rejects an empty stampId.
                if (response.stampId.isEmpty()) {
                    throw NUIStoreErrors.serverResponseInvalidError()
                }

                // stampId and encryptedUserId are written only after the stamp ID check passes.
                transaction.stampId = response.stampId
                transaction.encryptedUserId = response.encryptedUserId
            }
            .onFailure {
                // The failure is cast to NXPError so its JSON can be logged and it can be wrapped
                // in a stamp error.
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[issue - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )

                // The failure is rethrown as a store stamp error, so process() ends with an
                // exception instead of returning normally.
                throw NUIStoreErrors.stampError(error)
            }
    }
}
