package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIPaymentProduct
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Represents the state where the product information is being checked with the stamp API.
 * This state interacts with the stamp API to verify the product details and updates the transaction accordingly.
 *
 * @property transaction The transaction object representing the order. This is a mutable object to allow for state updates.
 */
internal class ProductInfoCheckState(override val transaction: NUIStoreMutableTransaction) : NUIOrderState {
    
    /**
     * The status of the transaction, which is set to `NUIStoreTransactionStatus.ProductInfoChecked`.
     */
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.ProductInfoChecked

    /**
     * Processes the product information check by interacting with the stamp API and updating the transaction.
     *
     * The process involves:
     * - Retrieving the first payment product from the transaction.
     * - Sending a request to the stamp API with the product details.
     * - Updating the transaction with the received product information.
     */
    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check product at stamp.")

        // Only the first payment product is checked. An empty list throws a parameter error before
        // any network call.
        val product: NUIPaymentProduct = transaction.paymentProducts.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in ProductInfoCheckState, transaction.paymentProducts is empty.")

        // Only ticket, market type and product ID are sent. Quantity and price are not part of
        // this check.
        val productInfoApi = NXPStampApi.SdkApi.Product(
            NUIStore.ticket,
            NUIStore.marketType,
            product.productId,
        )

        val stampRequest = NXPStampApi.Sdk(productInfoApi)
        val service = NXPStampApiService()

        service.product(stampRequest)
            .onSuccess { response: NXPStampProductInfoResponse ->
                NUIStoreLog.dd("[product info - success] response:$response")

                // These fields are set on the product instance taken from paymentProducts, not on
                // the transaction itself.
                product.availableQuantity = response.availableQuantity
                product.multiQuantityEnabled = response.multiQuantityEnabled
                product.restricted = response.restricted
            }
            .onFailure {
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[product info - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )

                // Any service failure is logged and rethrown as a stamp error, so the product
                // fields stay unchanged on failure.
                throw NUIStoreErrors.stampError(error)
            }
    }
}
