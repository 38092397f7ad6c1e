/*
 * Request for the /sdk/createNPToken.nx endpoint that adds no body values of its own; the session
 * manager's auth credential is read once, when the object is constructed.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

class NXPCreateNPTokenRequest : NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/createNPToken.nx"

    /**
     * PRIVATE matches the cryptoType declared by NXPCreateNPTokenResponse.
     */
    override val cryptoType: NXPCryptoType
        get() = NXPCryptoType.PRIVATE
}
