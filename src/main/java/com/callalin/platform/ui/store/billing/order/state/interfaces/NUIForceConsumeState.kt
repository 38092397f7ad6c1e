/*
 * Sends a consume request to the store vendor currently held by NUIVendorHolder for a given token,
 * and only logs the outcome. The default method lets any implementing order state reuse it.
 */
package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal interface NUIForceConsumeState {
    /**
     * 스토어에 consumeToken 으로 소비(consume) 요청을 보내고 결과를 로그로 남긴다.
     */
    suspend fun handleForceConsume(consumeToken: String) {
        val vendor = NUIVendorHolder.get.vendor
        // The Result is used only for logging, so a failed consume never throws here and callers
        // cannot tell success from failure.
        vendor.consumePurchase(consumeToken).let {
            if (it.isSuccess) {
                NUIStoreLog.dd("[Billing] Success to consume at store")
            }
            if (it.exceptionOrNull() != null) {
                NUIStoreLog.dd("[Billing] Failed to consume at store, error:${it.exceptionOrNull()}")
            }
        }
    }
}
