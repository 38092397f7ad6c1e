package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIProduct
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIRestoredTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType
import o1.a_2

/**
 * NUIStore uses NUIStoreClientImpl for supported vendors and NUIStoreNotInitializedImpl otherwise.
 */
interface NUIStoreClientInterface {
    var storeInitialized: Boolean
    val vendorInitialized: Boolean
    val vendorType: NUIVendorType
    var deliveryVersion: Int
    val marketType: String

    suspend fun checkPurchasableItem(clientId: String, userId: String, itemCode: String): Result<Unit>
    suspend fun requestProducts(params: NUIProductsParams): Result<List<NUIProduct>>
    /**
     * The first element of the pair is always Unit. The transaction may be null.
     */
    suspend fun requestPayment(activity: Activity, params: NUIPaymentParams): Pair<Unit, NUIStoreTransaction?>
    /**
     * Restored transactions are returned in the second element of the pair.
     */
    suspend fun restore(activity: Activity, params: NUIRestoreParams): Pair<Unit, List<NUIRestoredTransaction>>
    suspend fun setOutOfAppPurchasesObserver(observer: a_2): Unit
    fun requestStoreReview(activity: Activity)
    fun openSubscriptionManagement(activity: Activity, productId: String)
    fun openPaymentMethodsManagement(activity: Activity)
}
