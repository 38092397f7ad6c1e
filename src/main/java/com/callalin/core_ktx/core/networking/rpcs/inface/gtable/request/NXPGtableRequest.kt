/*
 * Builds a GET request with no body to the Gtable server, with the gid and a ".json" suffix as a
 * path variable.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

class NXPGtableRequest(gid: String) : NXPInfaceRequestBase() {
    override val requestValues: Map<String, Any>?
        get() = null

    /**
     * Looked up once when the request is built, not on each read.
     */
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Gtable)

    /**
     * A gid of "abc" is sent as "abc.json".
     */
    override val pathVariable: List<kotlin.Pair<String, String>> = listOf("gid" to (gid + ".json"))

    /**
     * Also fixed at construction, and prefixed with a slash.
     */
    override val path: String = "/" + assembledPaths()

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET
}
