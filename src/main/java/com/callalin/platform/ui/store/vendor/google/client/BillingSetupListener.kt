/*
 * Turns the Play Billing setup callback into a result for a suspended caller: an OK response
 * resumes it with success and starts a background billing-config refresh, while any other response
 * is logged, resumed as a converted error, and the helper is destroyed.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Each setup callback resumes the continuation once, and failures travel inside Result instead of
 * being thrown.
 */
internal class BillingSetupListener(
    private val continuation: CancellableContinuation<Result<Unit>>,
    private val helper: GoogleStoreBillingClientHelper
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            NUIStoreLog.d(Store.VENDOR, "Setup successful.")
            continuation.resume(Result.success(Unit))
            // This runs in its own IO scope after resuming, so the caller does not wait for the
            // config refresh.
            CoroutineScope(Dispatchers.IO).launch {
                helper.updateBillingConfig()
            }
        } else {
            NUIStoreLog.e(Store.VENDOR,
                "Setup finished.",
                mapOf(StoreFeatureKey.StoreError to billingResult.toString())
            )
            continuation.resume(Result.failure(GoogleStoreErrorConverter.convertCode(billingResult)))
            helper.destroy()
        }
    }

    /**
     * This only logs and does not resume the continuation.
     */
    override fun onBillingServiceDisconnected() {
        NUIStoreLog.d(Store.VENDOR, "Service disconnected.")
    }
}
