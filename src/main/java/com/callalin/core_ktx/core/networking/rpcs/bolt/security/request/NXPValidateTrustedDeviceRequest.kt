package com.callalin.core_ktx.core.networking.rpcs.bolt.security.request

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Asks the Bolt server how this device stands among the signed-in account's trusted devices.
 */
class NXPValidateTrustedDeviceRequest : NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/validateTrustedDevice.nx"

    override val requestValues: Map<String, Any> = mapOf("uuid" to (NXToyCommonPreferenceController.getInstance().getUUID() ?: ""))
}
