/*
 * Models the reply to the funds settlement policy call as an optional ResultSet holding an
 * NXPPolicy and an integer isSubscription, both defaulted so that absent fields still have values.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy

import com.callalin.core.push.NXPPolicy
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

internal class NXPPutFundsSettlementPolicyResponse(val result: ResultSet? = null) : NXPBoltResponseBase() {

    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE

    data class ResultSet(
        @field:ExcludeFromDocs
        var policy: NXPPolicy = NXPPolicy(),

        @field:ExcludeFromDocs
        var isSubscription: Int = 0
    )
}
