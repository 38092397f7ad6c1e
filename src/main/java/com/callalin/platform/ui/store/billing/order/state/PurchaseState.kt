package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampDeliveryType
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.store.NXPStampErrorCodeConstants
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIForceConsumeState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Represents the state where the order is being processed into the stamp API.
 * This state interacts with the stamp API to process the order and updates the transaction status accordingly.
 *
 * @property transaction The transaction object representing the order. This is a mutable object to allow for state updates.
 * @property deliveryType The delivery type used in the stamp API request.
 */
class PurchaseState(
    override val transaction: NUIStoreMutableTransaction,
    private val deliveryType: NXPStampDeliveryType
) : NUIOrderState, NUIForceConsumeState {
    
    /**
     * The status of the transaction, which is set to `NUIStoreTransactionStatus.Purchased`.
     */
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.Purchased

    /**
     * Processes the purchase by interacting with the stamp API and updating the transaction.
     *
     * The process involves:
     * - Checking for valid parameters.
     * - Sending a request to the stamp API with the necessary data.
     * - Updating the transaction with the received stamp token.
     * - Handling errors and invoking force consume logic if required.
     */
    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to purchase at stamp.")

        val stampId = transaction.stampId
        val purchaseData = transaction.purchaseData

        // Both values must be set by earlier steps. If either is empty, the whole transaction is
        // logged and the step fails before any request is sent.
        if (stampId.isEmpty() || purchaseData.isEmpty()) {
            NUIStoreLog.e(
                Store.BILLING,
                "[purchase - failed] Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
            )
            throw NUIStoreErrors.billingParameterInvalidError("Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData")
        }

        // Arguments are positional, so their order must match the Purchase constructor.
        // deliveryType is sent as its raw value.
        val purchaseApi = NXPStampApi.SdkApi.Purchase(
            NUIStore.ticket,
            stampId,
            purchaseData,
            deliveryType.rawValue
        )

        val stampRequest = NXPStampApi.Sdk(purchaseApi)
        val service = NXPStampApiService()

        service.purchase(stampRequest)
            .onSuccess { response: NXPStampPurchaseResponse ->
                NUIStoreLog.dd("[purchase - success] response:$response")

                // An empty stamp token counts as an invalid server response, and
                // transaction.stampToken is then left unchanged.
                if (response.stampToken.isEmpty()) {
                    throw NUIStoreErrors.serverResponseInvalidError()
                }

                transaction.stampToken = response.stampToken
            }
            .onFailure {
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[purchase - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )

                val errorCode = error.errorCode
                // These five stamp codes mark the receipt as unusable for this order, so the
                // vendor purchase is force-consumed before the error is thrown. Other codes skip
                // this.
                if (errorCode == NXPStampErrorCodeConstants.AlreadyConsumedReceipt.rawValue ||
                    errorCode == NXPStampErrorCodeConstants.PurchaseCanceled.rawValue ||
                    errorCode == NXPStampErrorCodeConstants.InvalidTransactionFlow.rawValue ||
                    errorCode == NXPStampErrorCodeConstants.ExceedLimitPurchase.rawValue ||
                    errorCode == NXPStampErrorCodeConstants.RefundCompleted.rawValue
                ) {
                    NUIStoreLog.e(
                        Store.BILLING,
                        "Receipt is invalid. force consume.",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                    )
                    // handleForceConsume comes from NUIForceConsumeState and receives the vendor
                    // token, not the stamp token.
                    handleForceConsume(transaction.vendorToken)
                }

                // The error is thrown in every failure case, including after a force consume, so
                // the step never completes normally on failure.
                throw NUIStoreErrors.stampError(error)
            }
    }
}
