package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

/**
 * Receives each polling result from NUIPollingHandler. Failures arrive as Result.failure,
 * including the exceed-retry error after the last attempt.
 */
internal interface NUIPollingReceiver<T : NXPStampResponseBase> {
    fun onReceiveEvent(result: Result<T>)
}
