/*
 * Describes a GET of the push policy for the current service and session, with the locale sent as
 * a header and no request values.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPGetPolicyRequest(locale: String) : NXPPushRequestBase() {
    override var requestValues: Map<String, Any> = mapOf()

    override val additionalHeaders: Map<String, Any> = mapOf(
        "locale" to locale
    )

    /**
     * svcID and npToken are read from the singletons when the request is constructed, so a token
     * that changes later does not reach this instance.
     */
    override val pathVariable: List<Pair<String, Any>>? = mutableListOf<Pair<String, Any>>().apply {
        add(Pair("svcID", NXPApplicationConfigManager.getInstance().serviceId))
        add(Pair("npToken", NXToySessionManager.getInstance().session.nptoken))
    }.toList()

    // Built from pathVariable, so it has to be initialized after it
    override val path: String = "/sdk/push/policy/" + assembledPaths()

    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET
}
