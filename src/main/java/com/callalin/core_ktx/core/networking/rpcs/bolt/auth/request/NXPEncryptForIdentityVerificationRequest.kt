package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks for the state and web token that open the identity verification page for the signed-in account.
 */
internal class NXPEncryptForIdentityVerificationRequest :
    NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/encryptForIdentityVerification.nx"
}
