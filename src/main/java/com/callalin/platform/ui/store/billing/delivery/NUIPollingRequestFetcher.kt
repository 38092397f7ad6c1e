/*
 * Supplies a single polling request whose Result NUIPollingHandler passes to its receiver.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase

internal interface NUIPollingRequestFetcher<T: NXPStampResponseBase> {
    suspend fun fetch(): Result<T>
}
