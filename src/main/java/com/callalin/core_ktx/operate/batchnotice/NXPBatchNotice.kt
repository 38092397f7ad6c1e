/*
 * Requests the batch-notice state of a community. fetchBatchNotice wraps communityId in a request
 * and enqueues it with the expected response class, so the outcome arrives through callback rather
 * than as a return value.
 */
package com.callalin.core_ktx.operate.batchnotice

import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.operate.request.NXPExistBatchNoticeRequest
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse

class NXPBatchNotice {
    companion object {
        fun fetchBatchNotice(
            communityId: Long,
            callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>
        ) {
            val request = NXPExistBatchNoticeRequest(communityId)
            // A new manager is created on each call; none is shared.
            val requestManager = NXPBoltRequestManager()
            requestManager.enqueue(
                request,
                NXPExistBatchNoticeResponse::class.java,
                callback
            )
        }
    }
}
