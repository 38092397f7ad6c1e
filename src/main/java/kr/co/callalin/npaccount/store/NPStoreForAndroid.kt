package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

/**
 * The store's jobs on Android. Each answer reaches callback once, as the result class of the job
 * (NXToyBillingResult, NXToyRequestProductsResult or NXToyBillingCheckPurchasableItemResult).
 */
internal interface NPStoreForAndroid {
    fun checkPurchasableItem(itemCode: String, callback: (Any) -> Unit)
    fun dispose()
    fun finish(stampToken: String, callback: (Any) -> Unit)
    fun initializeIAP(context: Context)
    fun openPaymentMethodsManagement(activity: Activity)
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (Any) -> Unit)
    fun requestPaymentV2(activity: Activity, paymentInfo: NXPPaymentInfoV2, callback: (Any) -> Unit)
    fun requestProduct(context: Context, productIds: List<String>, callback: (Any) -> Unit)
    fun requestStoreReview(activity: Activity)
    fun restore(activity: Activity?, restoreInfo: NXPRestoreInfo?, showProgressIndicator: Boolean, callback: (Any) -> Unit)
    fun setOutOfAppPurchaseObserver(context: Context, observer: NXPBillingOutOfAppPurchasesObserver)
    fun requestPayment(activity: Activity, params: NUIPaymentParams, callback: (Any) -> Unit)
    fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any) -> Unit)
}
