/*
 * Request for /sdk/getCountry.nx that sends the mobile network and country codes as the body
 * values "mnc" and "mcc".
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * The defaults are read from the common preferences singleton each time the constructor runs
 * without those arguments.
 */
class NXPGetCountryRequest(
    val mnc: Int = NXToyCommonPreferenceController.getInstance().mnc.toInt(),
    val mcc: Int = NXToyCommonPreferenceController.getInstance().mcc.toInt()
) : NXPBoltRequestBase(NXToySessionManager.getInstance().authRequestCredential) {

    override val path: String
        get() = "/sdk/getCountry.nx"

    /**
     * Built once at construction from the val parameters, so the map keeps those values
     * afterwards.
     */
    override val requestValues: Map<String, Any> = mapOf(
        Pair("mnc", mnc),
        Pair("mcc", mcc),
    )
}
