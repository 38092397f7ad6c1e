/*
 * Sealed base class for store requests. Each subclass supplies a ticket, which is sent as the
 * x-toy-ticket header together with device and app values, and every request goes to the Store
 * server URL.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPDevice
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil

sealed class NXPStampRequestBase(
    val ticket: String
) : NXPRequest {
    /**
     * All values are read once, when the request object is built, so the timezone offset and the
     * ids are those at construction time, not at send time.
     */
    override val headers: MutableMap<String, Any> = NXToyCommonPreferenceController.getInstance().run {
        mutableMapOf(
            "x-toy-ticket" to ticket,
            "timezone" to NXPDateUtil.getCurrentTimeZoneOffset(),
            "sdkUUID" to uuid,
            "sdkUUID2" to uuid2,
            "sdkVer" to "1.6.14.3",
            "os" to os,
            "appVersionNumber" to appVersionCode,
            "adid" to advertisingId,
            "idfv" to NXPDevice.getInstance().appSetId
        )
    }

    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.Store)
}
