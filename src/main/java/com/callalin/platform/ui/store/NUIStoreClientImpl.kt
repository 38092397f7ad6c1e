/*
 * Client for the store: it runs a stamp server "enter" call and vendor setup lazily, and only once
 * they succeed does it pass payment, product, restore and test operations to billing handlers or
 * vendor capability interfaces. The operations that need setup are sent through one serial job
 * manager, and each submitted block calls initialize() before its own work. Mutable state is
 * shared across calls: storeInitialized, deliveryVersion, needRestore and the out-of-app observer.
 * An out-of-app purchase report sets needRestore and notifies the observer. A successful restore
 * clears the flag, and dispose() unregisters the callback and forces a new enter call on the next
 * use.
 */
package com.callalin.platform.ui.store

import android.app.Activity

import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.utils.concurrent.NXPSerialJobManager
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.billing.NUIBillingHandler
import com.callalin.platform.ui.store.billing.NUIBillingServerlessHandler
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantityPaymentCautionDialog
import com.callalin.platform.ui.store.ui.NUIStoreMultiQuantitySelectionDialog
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

internal class NUIStoreClientImpl : NUIStoreServerlessInterface,
    NUIStoreTestSupportClientInterface, NUIStoreViewDelegate, NUIStoreClientInterface,
    Disposable {

    /**
     * Used by every operation that needs initialization, so initialize() and the work that follows
     * run inside the same submitted block.
     */
    private val serialJobManager: NXPSerialJobManager = NXPSerialJobManager()
    /**
     * Set by setOutOfAppPurchasesObserver, cleared by dispose, and invoked only through
     * dispatchOutOfAppPurchasesEvent.
     */
    private var outOfAppPurchasesObserver: (() -> Unit)? = null

    /**
     * Stays 0 until a stamp enter call succeeds, then becomes 2 when the response reports delivery
     * v2 and 1 otherwise; requestPayment builds a localized result only when it is 2.
     */
    override var deliveryVersion: Int = 0
    /**
     * Set only after a successful enter response; dispose resets it, so the next initialize()
     * repeats the stamp enter call.
     */
    override var storeInitialized: Boolean = false

    /**
     * Raised by the out-of-app processor callback and cleared only after restore runs with
     * successful initialization; it gates dispatchOutOfAppPurchasesEvent.
     */
    private var needRestore = false

    init {
        // Flag pending out-of-app purchases and notify the observer only on the first report.
        NUIStoreOutOfAppPurchasesProcessor.setCallback {
            // Because of this guard, repeated reports before a restore notify the observer only
            // once.
            if (!needRestore) {
                needRestore = true
                dispatchOutOfAppPurchasesEvent()
            }
        }
    }

    /**
     * Runs the stamp step first and the vendor step only if it succeeded, so a stamp failure is
     * returned without touching the vendor.
     */
    private suspend fun initialize(): Result<Unit> {
        var result = stampInitialize()
        if (result.isSuccess) {
            result = vendorInitialize()
        }
        return result
    }

    private suspend fun stampInitialize(): Result<Unit> {
        // Once enter has succeeded, later calls skip the network round trip.
        if (storeInitialized) return Result.success(Unit)

        val clientId = NUIStore.clientId
        NUIStoreLog.dd("nexon-store initialize. clientId:$clientId, type:${NUIStore.marketType}")

        val enterParams = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Enter(
                ticket = NUIStore.ticket,
                marketType = NUIStore.marketType,
                projectId = clientId,
                packageSuffix = NUIStore.packageName
            )
        )

        // On success, any public key is stored as the OneStore license key, and the delivery
        // version is fixed before the initialized flag is set.
        return NXPStampApiService().enter(enterParams).fold(
            onSuccess = { responseObject ->
                NUIStoreLog.dd("[enter - success] responseObject:$responseObject")

                responseObject.publicKeyData?.let { publicKeyData ->
                    NXPStorePreference.setLicenseKeyForOneStore(publicKeyData)
                }

                deliveryVersion = if (responseObject.isDeliveryV2) 2 else 1
                storeInitialized = true

                Result.success(Unit)
            },
            onFailure = { e ->
                val error = e as NXPError
                NUIStoreLog.e(Store.STAMP, "[enter - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                Result.failure(NUIStoreErrors.stampError(error))
            }
        )
    }

    /**
     * Read live from the current vendor in NUIVendorHolder, so it follows whichever vendor is held
     * at call time.
     */
    override val marketType: String
        get() = NUIVendorHolder.get.vendor.marketType


    /**
     * Runs outside the serial job manager and without initialize(), and sends the caller's
     * clientId instead of NUIStore.clientId; the result pairs the item code with the server's
     * purchasable flag.
     */
    override suspend fun checkPurchasableItem(
        clientId: String,
        userId: String,
        itemCode: String
    ): Result<NUIStoreItem> {
        val checkCountryParams = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.CheckCountry(
                ticket = NUIStore.ticket,
                projectId = clientId,
                externalUserId = userId,
                code = itemCode
            )
        )

        return NXPStampApiService().checkCountry(checkCountryParams).fold(
            onSuccess = { responseObject ->
                NUIStoreLog.dd("[check/country - success] responseObject:$responseObject")
                Result.success(NUIStoreItem(itemCode, responseObject.isPurchasable))
            },
            onFailure = { e ->
                val error = e as NXPError
                NUIStoreLog.e(
                    Store.STAMP, "[check/country - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                Result.failure(NUIStoreErrors.stampError(error))
            }
        )
    }

    /**
     * Does nothing unless the current vendor supports testing, and also does nothing if
     * initialization fails.
     */
    override suspend fun clearTransactions() {
        val testSupportVendor =
            NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return
        serialJobManager.submit {
            if (initialize().isFailure) return@submit
            testSupportVendor.clearTransactions()
        }
    }

    /**
     * After this, out-of-app reports are no longer received and the observer is dropped;
     * needRestore keeps its current value.
     */
    override fun dispose() {
        NUIStoreOutOfAppPurchasesProcessor.removeCallback()
        storeInitialized = false
        outOfAppPurchasesObserver = null
    }

    /**
     * Neither initializes nor goes through the serial job manager; each call uses a new serverless
     * handler.
     */
    override suspend fun finish(stampToken: String): Result<Unit> {
        val billingHandler = NUIBillingServerlessHandler()
        return billingHandler.finish(stampToken)
    }

    override val vendorInitialized: Boolean
        get() = NUIVendorHolder.get.vendor.isReadyVendor()

    override val vendorType: NUIVendorType
        get() = NUIVendorHolder.get.type

    /**
     * Skipped when the vendor already reports ready; otherwise the vendor is initialized with the
     * application context.
     */
    private suspend fun vendorInitialize(): Result<Unit> {
        if (vendorInitialized) return Result.success(Unit)

        NUIStoreLog.dd("nexon-store vendor initialize. type:${NUIVendorHolder.get.vendor.name}")

        val context = NXPApplicationManager.getInstance().applicationContext
            ?: return Result.failure(NUIStoreErrors.storeInitializeFailError("Context is null."))

        val result = NUIVendorHolder.get.vendor.initialize(context)

        // A failure is logged and returned through a non-local return; a success falls through and
        // the same result is returned.
        result.onFailure { e ->
            NUIStoreLog.dd("onFailure : $e")
            return Result.failure(e)
        }

        return result
    }

    /**
     * Silently a no-op when the current vendor does not implement subscription features.
     */
    override fun openPaymentMethodsManagement(activity: Activity) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openPaymentMethodsManagement(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val subscriptionVendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return
        subscriptionVendor.openSubscriptionManagement(activity, productId)
    }

    /**
     * Returns a pair: a localized message (only for delivery v2) and the transaction. An
     * initialization failure is turned into a Failed transaction that carries the error and the
     * requested products, so callers always receive a transaction.
     */
    override suspend fun requestPayment(activity: Activity, params: NUIPaymentParams)
            : Pair<NUIStoreError?, NUIStoreTransaction> {

        return serialJobManager.submit {
            val transaction = initialize().fold(
                onSuccess = {
                    val billingHandler = NUIBillingHandler()
                    billingHandler.requestPayment(activity, params, this@NUIStoreClientImpl)
                },
                onFailure = { e ->
                    NUIStoreTransaction(
                        status = NUIStoreTransactionStatus.Failed,
                        products = params.products,
                        error = e as NUIStoreError
                    )
                }
            )
            val context = activity.applicationContext

            return@submit Pair(
                if (deliveryVersion == 2) {
                    transaction.let { ts ->
                        val statusCode = ts.error?.code ?: 0
                        val status = ts.status
                        val localizedErrors = NUIStoreLocalizedErrors(context)
                        return@let when {
                            statusCode == NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue -> {
                                localizedErrors.vendorPurchaseUserCancelError(
                                    ts.error?.failureReason,
                                    ts.error?.underlyingError
                                )
                            }

                            statusCode == NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue -> {
                                localizedErrors.vendorItemNotConsumedError(ts.error?.underlyingError)
                            }

                            statusCode == NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue -> {
                                localizedErrors.googlePurchasePendingTransactionError()
                            }

                            statusCode == NXPStoreErrorCodeConstants.ExceedRetry.rawValue -> {
                                localizedErrors.billingPaymentDeliveryError(error = ts.error)
                            }

                            // The three delivery-related codes (ExceedRetry,
                            // CheckDeliveryForceStop, InvalidDeliveryStatus) share the same
                            // localized delivery error, built from the original error.
                            statusCode == NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue -> {
                                localizedErrors.billingPaymentDeliveryError(error = ts.error)
                            }

                            statusCode == NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue -> {
                                localizedErrors.billingPaymentDeliveryError(error = ts.error)
                            }

                            status == NUIStoreTransactionStatus.PaymentCompleted || status == NUIStoreTransactionStatus.Finished -> {
                                localizedErrors.billingDeliverySuccess()
                            }

                            else -> {
                                // Any other error code, or a status other than PaymentCompleted or
                                // Finished, yields no message.
                                null
                            }
                        }
                    }
                } else {
                    null
                },
                transaction
            )
        }
    }

    /**
     * An initialization failure is returned before any billing handler is created; otherwise the
     * handler's result is passed through unchanged.
     */
    override suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> {
        return serialJobManager.submit {
            initialize()
                .onFailure { e ->
                    return@submit Result.failure(e as NUIStoreError)
                }

            val billingHandler = NUIBillingHandler()
            return@submit billingHandler.requestProducts(params)
        }
    }

    /**
     * A no-op when the current vendor cannot request reviews.
     */
    override fun requestStoreReview(activity: Activity) {
        val reviewVendor = NUIVendorHolder.get.vendor as? NUIReviewVendor ?: return
        reviewVendor.requestStoreReview(activity)
    }

    /**
     * If initialization fails, the transaction list is empty and needRestore stays set, so a
     * pending out-of-app report is kept for a later attempt.
     */
    override suspend fun restore(activity: Activity?, params: NUIRestoreParams)
            : Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        return serialJobManager.submit {
            val transactions = if (initialize().isFailure) listOf()
            else {
                val billingHandler = NUIBillingHandler()
                val transactions = billingHandler.restore(activity, params)
                // Cleared only after the billing handler finishes restoring, so later out-of-app
                // reports can raise it and notify the observer again.
                needRestore = false
                transactions
            }

            // A restore without an activity falls back to the application context for
            // localization.
            var context = activity?.applicationContext
            if (context == null) {
                context = NXPApplicationManager.getInstance().applicationContext
            }

            // Checks NUIStore.deliveryVersion rather than this instance's field.
            if (NUIStore.deliveryVersion == 2) {
                // Any transaction that is not Finished counts as an error. Example: with 3
                // transactions and 1 unfinished, errorCount is 1, so the partial-delivery message
                // is chosen; with 3 unfinished, it is the full delivery error.
                val errorTransactions = transactions.filter { ts ->
                    ts.status != NUIStoreTransactionStatus.Finished
                }
                val errorCount = errorTransactions.size
                val localizedErrors = NUIStoreLocalizedErrors(context)
                when {
                    // An empty list is checked first, so a failed initialization under v2 reports
                    // empty transactions rather than an error.
                    transactions.isEmpty() -> {
                        Pair(
                            localizedErrors.billingRestoreEmptyTransactions(),
                            transactions
                        )
                    }

                    errorCount == transactions.size -> {
                        Pair(
                            localizedErrors.billingRestoreDeliveryError(),
                            transactions
                        )
                    }

                    errorCount != 0 -> {
                        Pair(
                            localizedErrors.billingRestorePartialDeliveryError(),
                            transactions
                        )
                    }

                    else -> {
                        Pair(
                            localizedErrors.billingDeliverySuccess(),
                            transactions
                        )
                    }
                }
            } else {
                Pair(null, transactions)
            }
        }
    }

    /**
     * The observer is stored before initialization, so later processor reports can reach it even
     * if this setup fails; an immediate dispatch happens only after successful initialization and
     * only while needRestore is set.
     */
    override suspend fun setOutOfAppPurchasesObserver(observer: () -> Unit) {
        serialJobManager.submit {
            this@NUIStoreClientImpl.outOfAppPurchasesObserver = observer
            if (initialize().isFailure) {
                return@submit
            }
            dispatchOutOfAppPurchasesEvent()
        }
    }

    /**
     * Suspends until the user presses a button: purchase resumes with success, cancel resumes with
     * a user-cancel failure. The dialog is shown through the activity's framework fragment
     * manager.
     */
    override suspend fun showMultiQuantityPaymentCautionDialog(
        activity: Activity,
        maxQuantity: Int
    ): Result<Unit> {
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIStoreMultiQuantityPaymentCautionDialog.newInstance(activity = activity)
            dialog.setPurchaseButtonCallback { continuation.resume(Result.success(Unit)) }
            dialog.setCancelButtonCallback {
                continuation.resume(
                    Result.failure(
                        NUIStoreErrors.vendorPurchaseUserCancelError(
                            reason = "Did not agree to payment cancellation."
                        )
                    )
                )
            }

            val manager = activity.fragmentManager
            dialog.show(manager, "NXPStoreMultiQuantityPaymentCautionDialog")
        }
    }

    /**
     * Suspends until the user confirms a quantity, which is returned as success; cancel resumes
     * with a user-cancel failure.
     */
    override suspend fun showMultiQuantitySelectionDialog(
        activity: Activity,
        maxQuantity: Int
    ): Result<Int> {
        return suspendCancellableCoroutine { continuation ->
            val dialog = NUIStoreMultiQuantitySelectionDialog.newInstance(
                activity = activity,
                maxQuantity = maxQuantity
            )
            dialog.setPurchaseButtonCallback { quantity: Int -> continuation.resume(Result.success(quantity)) }
            dialog.setCancelButtonCallback {
                continuation.resume(
                    Result.failure(
                        NUIStoreErrors.vendorPurchaseUserCancelError(
                            reason = "Did not select quantity."
                        )
                    )
                )
            }

            val manager = activity.fragmentManager
            dialog.show(manager, "NXPStoreMultiQuantitySelectionDialog")
        }
    }

    /**
     * Returns false when the vendor lacks test support or initialization fails; otherwise a
     * loading bar is shown around the simulated payment, and the vendor's result is returned.
     */
    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        val testSupportVendor =
            NUIVendorHolder.get.vendor as? NUITestSupportVendor ?: return false
        return serialJobManager.submit {
            if (initialize().isFailure) return@submit false
            val loadingBar = NUILoadingProgressBar()
            loadingBar.show(activity)
            val result = testSupportVendor.simulateOutOfAppPayment(
                activity = activity,
                productId = productId,
                isPromotion = isPromotion,
            )
            loadingBar.hide()
            result
        }
    }

    /**
     * Does nothing when no report is pending or no observer is set; needRestore is not cleared
     * here, so each setOutOfAppPurchasesObserver call notifies again until a restore succeeds.
     */
    private fun dispatchOutOfAppPurchasesEvent() {
        if (!needRestore) return

        outOfAppPurchasesObserver?.run { invoke() }
    }
}
