package com.callalin.core_ktx.core.networking.rpcs.operate.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server whether the community has a batch notice to show.
 */
class NXPExistBatchNoticeRequest(communityId: Long) :
    NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/existBatchNotice.nx"

    override val requestValues: Map<String, Any> = mapOf(
        "communityId" to communityId
    )
}
