/*
 * Forwards each store and billing call unchanged to the NPStoreAndroidImpl object that getStore
 * returns, with no state or logic of its own. Callbacks, activities and parameters pass straight
 * through, so results and errors come from the delegate. The one exception is setActivityForDebug,
 * which reaches the delegate only when the delegate also implements the test-support interface.
 */
package kr.co.callalin.npaccount.store

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPRestoreInfo

internal class NPStore : NPStoreForAndroid, NPStoreForTestSupport {

    /**
     * This is the one point that picks the delegate. Every override goes through it, so changing
     * the backing store means changing only this return.
     */
    private fun getStore(): NPStoreForAndroid {
        return NPStoreAndroidImpl
    }

    override fun checkPurchasableItem(itemCode: String, callback: (Any) -> Unit) {
        getStore().checkPurchasableItem(itemCode, callback)
    }

    override fun dispose() {
        getStore().dispose()
    }

    override fun finish(stampToken: String, callback: (Any) -> Unit) {
        getStore().finish(stampToken, callback)
    }

    override fun initializeIAP(context: Context) {
        getStore().initializeIAP(context)
    }

    override fun openPaymentMethodsManagement(activity: Activity) {
        getStore().openPaymentMethodsManagement(activity)
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        getStore().openSubscriptionManagement(activity, productId)
    }

    override fun requestPayment(activity: Activity, paymentInfo: NXPPaymentInfo, callback: (Any) -> Unit) {
        getStore().requestPayment(activity, paymentInfo, callback)
    }

    override fun requestPaymentV2(
        activity: Activity,
        paymentInfo: NXPPaymentInfoV2,
        callback: (Any) -> Unit
    ) {
        getStore().requestPaymentV2(activity, paymentInfo, callback)
    }

    override fun requestProduct(
        context: Context,
        productIds: List<String>,
        callback: (Any) -> Unit
    ) {
        getStore().requestProduct(context, productIds, callback)
    }

    override fun requestStoreReview(activity: Activity) {
        getStore().requestStoreReview(activity)
    }

    override fun restore(activity: Activity?, restoreInfo: NXPRestoreInfo?, showProgressIndicator: Boolean, callback: (Any) -> Unit) {
        getStore().restore(activity, restoreInfo, showProgressIndicator, callback)
    }

    override fun setActivityForDebug(activity: Activity?) {
        val store = getStore()
        // getStore is typed only as NPStoreForAndroid, so the debug hook is reached through a type
        // check. If the delegate lacks NPStoreForTestSupport, the call does nothing.
        if (store is NPStoreForTestSupport) {
            store.setActivityForDebug(activity)
        }
    }

    override fun setOutOfAppPurchaseObserver(
        context: Context,
        observer: NXPBillingOutOfAppPurchasesObserver
    ) {
        getStore().setOutOfAppPurchaseObserver(context, observer)
    }

    /**
     * This overload takes NUIPaymentParams instead of NXPPaymentInfo. Its expression body returns
     * whatever the delegate returns, while the other overrides use block bodies.
     */
    override fun requestPayment(
        activity: Activity,
        params: NUIPaymentParams,
        callback: (Any) -> Unit
    ) =
        getStore().requestPayment(activity, params, callback)

    /**
     * Unlike the other restore overload, this one takes a non-null params object and no
     * progress-indicator flag.
     */
    override fun restore(activity: Activity?, params: NUIRestoreParams, callback: (Any) -> Unit) {
        getStore().restore(activity, params, callback)
    }
}
