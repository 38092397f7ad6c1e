/*
 * Turns Samsung IAP helper callbacks into suspend functions that return a Result.
 * startServiceConnection must run first because it sets iapHelper; each suspend method checks
 * isReady and returns notInitializedError until it has run. Inside each method the listener
 * resumes the suspended coroutine, and any non-null ErrorVo whose code differs from IAP_ERROR_NONE
 * becomes a failure through SamsungStoreErrorConverter. Owned purchases pass through
 * handlePurchase, which keeps consumable ones, and product details are filtered against the
 * requested ID string. destroy disposes the helper only when it was set.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import java.util.ArrayList
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Class to manage all of the Samsung IAP methods.
 */
internal class SamsungStoreIAPHelper {

    /**
     * Unset until startServiceConnection assigns it, and isReady reads this initialization state.
     */
    private lateinit var iapHelper: IapHelper
    /**
     * Passed to getOwnedList as the product type, and also shown in log text.
     */
    private val productType = "item"
    /**
     * Applied to the helper in startServiceConnection through setOperationMode.
     */
    private val IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
    /**
     * One shared error instance, returned by every suspend method before it touches iapHelper.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError("IAPHelper is not ready. Try startServiceConnection().")
    /**
     * Sets up the service connection with the Samsung IAP client.
     *
     * @param context the context used to get the IAP helper instance
     */
    fun startServiceConnection(context: Context): Result<Unit> {
        // Calling this again reassigns the field with whatever instance getInstance returns for
        // the new context.
        iapHelper = IapHelper.getInstance(context)
        iapHelper.setOperationMode(IAP_MODE)

        // There is no failure path here, so callers always receive success.
        return Result.success(Unit)
    }

    /**
     * Checks if the client is ready or not.
     */
    fun isReady(): Boolean {
        // Becomes true after startServiceConnection and stays true after destroy, because destroy
        // does not reset the field.
        return ::iapHelper.isInitialized
    }

    /**
     * Queries the purchases in Samsung IAP client.
     */
    suspend fun queryPurchases(): Result<ArrayList<OwnedProductVo>> {
        if (isReady().not()) {
            return Result.failure(notInitializedError)
        }

        // Suspends the caller until the listener calls resume.
        return suspendCancellableCoroutine { cancellableContinuation ->
            iapHelper.getOwnedList(productType, object : OnGetOwnedListListener {
                override fun onGetOwnedProducts(vo: ErrorVo?, list: ArrayList<OwnedProductVo?>?) {
                    // A null vo counts as success; only a non-null vo with a code other than
                    // IAP_ERROR_NONE is a failure.
                    if (vo != null && vo.errorCode != IapHelper.IAP_ERROR_NONE) {
                        NUIStoreLog.e(Store.VENDOR, "Querying purchases($productType) got an error." , mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        cancellableContinuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))

                        return
                    }

                    val verifiedList: ArrayList<OwnedProductVo>? = ArrayList()

                    NUIStoreLog.dd("Querying purchases successful.")

                    // Each owned item goes through handlePurchase, and items that are not
                    // consumable are dropped: three owned items with one consumable give a list of
                    // one.
                    for (purchase in list!!) {
                        var verifiedPurchase = handlePurchase(purchase!!)
                        if (verifiedPurchase != null) {
                            verifiedList?.add(verifiedPurchase)
                        }
                    }

                    cancellableContinuation.resume(Result.success(verifiedList?: arrayListOf()))
                }
            })
        }
    }

    /**
     * Looks up the *only* specified product IDs via the Samsung IAP client.
     */
    suspend fun getProductsDetailsAsync(productIds: String): Result<ArrayList<ProductVo>> {
        if (isReady().not()) {
            return Result.failure(notInitializedError)
        }

        // productIds is one string handed to the SDK as is, not a list.
        return suspendCancellableCoroutine { cancellableContinuation ->
            iapHelper.getProductsDetails(productIds,
                object : OnGetProductsDetailsListener {
                    override fun onGetProducts( vo: ErrorVo?, list: java.util.ArrayList<ProductVo>?) {
                        if (vo != null && vo.errorCode != IapHelper.IAP_ERROR_NONE) {
                            NUIStoreLog.e(Store.VENDOR, "Get ProductDetails Response($productType) - Got an error", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                            cancellableContinuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                            return
                        }

                        // A null list without an error code is also reported as a failure,
                        // converted from the same vo.
                        if(list == null){
                            cancellableContinuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo!!)))
                            return
                        }

                        var prodDetailsList : ArrayList<ProductVo> = ArrayList()

                        NUIStoreLog.dd("Response from Get ProductDetails($productType). productList: ${list.map { "ProductVo(${it.dump()})" }}")

                        for (product in list) {
                            // `in` on a String is a substring test, so with productIds "a1,b2" an
                            // itemId of "a1" is kept, but so is "a", since "a" occurs inside the
                            // string.
                            if (product.let { it.itemId in productIds }) {
                                prodDetailsList.add(product)
                            }
                        }

                        cancellableContinuation.resume(Result.success(prodDetailsList))
                    }
                })
        }
    }

    /**
     * Launches the purchase flow for a specified product ID.
     */
    suspend fun startPaymentFlow(productId: String, payload: String): Result<PurchaseVo> {
        if (isReady().not()) {
            return Result.failure(notInitializedError)
        }

        return suspendCancellableCoroutine { cancellableContinuation ->
            iapHelper.startPayment(productId, payload, object : OnPaymentListener {
                override fun onPayment(vo: ErrorVo?, result: PurchaseVo?) {
                    if (vo != null && vo.errorCode != IapHelper.IAP_ERROR_NONE) {
                        // Whichever branch logs, both end in the same converted failure; only the
                        // log level differs.
                        if(vo.errorCode == 1) // user canceled
                            NUIStoreLog.v("Start Payment Response - User canceled the purchase.")
                        else
                            NUIStoreLog.e(Store.VENDOR, "Start Payment Response - Got an error.", mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                        cancellableContinuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                        return
                    }

                    // On this path result is expected to be non-null, because it is dumped before
                    // being wrapped in success.
                    NUIStoreLog.d(Store.VENDOR, "Response from Get Start Payment.", mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to result!!.dump()))
                    NUIStoreLog.v("Start Payment Response - Successful purchase.")
                    cancellableContinuation.resume(Result.success(result))
                }
            })
        }
    }

    /**
    * Consumes the purchase. If it fails, notifies of an error.
    *
    * @param purchaseId the purchase ID of the purchase to consume
    */
    suspend fun consume(purchaseId: String): Result<Unit> {
        if (isReady().not()) {
            return Result.failure(notInitializedError)
        }

        // The purchase ID is passed to consumePurchasedItems unchanged.
        return suspendCancellableCoroutine { cancellableContinuation ->
            iapHelper.consumePurchasedItems(purchaseId,
                object : OnConsumePurchasedItemsListener {
                    override fun onConsumePurchasedItems(vo: ErrorVo?, list: ArrayList<ConsumeVo>?) {
                        if (vo != null && vo.errorCode != IapHelper.IAP_ERROR_NONE) {
                            NUIStoreLog.e(Store.VENDOR, "Consume async got an error.",  mapOf(NUIStoreLog.StoreFeatureKey.StoreError to vo.dump()))
                            cancellableContinuation.resume(Result.failure(SamsungStoreErrorConverter.convertCode(vo)))
                            return
                        }

                        // Success needs a non-empty ConsumeVo list; a null or empty list with no
                        // error code becomes vendorItemNotOwnedError instead.
                        if(!list.isNullOrEmpty()){
                            NUIStoreLog.dd("Consume async successful.")
                            cancellableContinuation.resume(Result.success(Unit))
                        } else {
                            NUIStoreLog.e(Store.VENDOR, "In consume, purchase object not exist. Already consumed.")
                            cancellableContinuation.resume(Result.failure(NUIStoreErrors.vendorItemNotOwnedError("_consumeList is null or empty")))
                            return
                        }
                    }
                })
        }
    }

    /**
     * Disposes the IAPHelper.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the IAP Client.")
        // Without this guard, calling destroy before startServiceConnection would throw, because
        // reading an unset lateinit field fails.
        if (::iapHelper.isInitialized) {
            iapHelper.dispose()
        }
    }

    /**
     * Runs at construction and only logs; no helper exists until startServiceConnection.
     */
    init {
        NUIStoreLog.dd("Create SamsungStore IAP Helper.")
    }

    /**
     * Returns the purchase if it is consumable, otherwise null.
     */
    private fun handlePurchase(purchase: OwnedProductVo): OwnedProductVo? {
        NUIStoreLog.d(Store.VENDOR, "Got a verified.",
            mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString()))

        // Comparing with true makes a null isConsumable count as not consumable, so such purchases
        // return null and queryPurchases leaves them out.
        if(purchase.isConsumable == true) { return purchase } else { return null}
    }
}
