/*
 * Builds the request that registers a push token at /sdk/push/token, combining the constructor
 * values with IDs and the app ID read from the common preference controller.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.preference.NXToyCommonPreferenceController

class NXPRegisterTokenRequest(
    val serviceId: String,
    val pushToken: String,
    val npToken: String,
    val country: String,
    val loc: String
) : NXPPushRequestBase() {
    /**
     * Starts as null but is filled in init, so it is non-null once construction finishes.
     */
    override var requestValues: Map<String, Any>? = null
    override val path: String
        get() = "/sdk/push/token"
    override val pathVariable: List<Pair<String, Any>>?
        get() = null

    init {
        // The platform field is always the fixed string "1"; ldid comes from getUUID2 and udid
        // from getUUID.
        requestValues = mapOf(
            "svcID" to serviceId,
            "npToken" to npToken,
            "ldid" to NXToyCommonPreferenceController.getInstance().getUUID2(),
            "udid" to NXToyCommonPreferenceController.getInstance().getUUID(),
            "pushToken" to pushToken,
            "country" to country,
            "loc" to loc,
            "platform" to "1",
            "appId" to NXToyCommonPreferenceController.getInstance().getAppId()
        )
    }
}
