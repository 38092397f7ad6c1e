/*
 * Supplies the shared push-server base URL and default headers for push requests, so each subclass
 * only adds its path, path variables and request values.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil

abstract class NXPPushRequestBase : NXPRequest {
    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Push)
    /**
     * Both header values are read once, when each request object is built, not at send time.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf(
        "timeZone" to NXPDateUtil.getCurrentTimeZoneOffset(),
        "x-toy-service-id" to NXPApplicationConfigManager.getInstance().getServiceId()
    )
    override val additionalHeaders: Map<String, Any> = emptyMap()
}
