/*
 * Base for Inface requests: each instance starts with an empty header map and declares no
 * additional headers.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPInfaceRequestBase : NXPRequest {
    override val headers: MutableMap<String, Any> = mutableMapOf()

    override val additionalHeaders: Map<String, Any>?
        get() = null
}
