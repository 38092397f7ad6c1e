/*
 * Builds Bolt V2 request paths by putting /toy/sdk/ before each subclass's endPoint, so an
 * endPoint of "login" gives "/toy/sdk/login".
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential

abstract class NXPBoltV2RequestBase(authRequestCredential: NXPAuthRequestCredential) : NXPBoltRequestBase(authRequestCredential = authRequestCredential) {
    override val path: String
        get() = "/toy/sdk/$endPoint"
    abstract val endPoint: String
}
