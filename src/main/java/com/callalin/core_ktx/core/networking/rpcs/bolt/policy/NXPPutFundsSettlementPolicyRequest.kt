/*
 * Describes a call to /sdk/putFundsSettlementPolicy.nx that supplies mcc, mnc and birth as request
 * values, with the session auth credential and PRIVATE crypto type.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * The credential is read when an instance is built, so a request kept across a session change
 * still holds the older credential.
 */
internal class NXPPutFundsSettlementPolicyRequest (mcc: Int, mnc: Int, birth: String) : NXPBoltRequestBase(NXToySessionManager.getInstance().getAuthRequestCredential()) {
    override val requestValues = mapOf(
        Pair("mnc", mnc),
        Pair("mcc", mcc),
        Pair("birth", birth)
    )

    override val path: String = "/sdk/putFundsSettlementPolicy.nx"
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE
}
