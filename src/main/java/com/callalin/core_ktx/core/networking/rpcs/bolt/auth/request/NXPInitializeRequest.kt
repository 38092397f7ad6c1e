/*
 * Request for /sdk/enterToy.nx that sends the caller's mcc and mnc plus the stored terms and
 * policy API versions.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase

/**
 * Unlike NXPGetCountryRequest, mnc and mcc have no defaults, so each caller must pass them.
 */
class NXPInitializeRequest(val mnc: Int, val mcc: Int) :
    NXPBoltRequestBase(
        NXToySessionManager.getInstance().getAuthRequestCredential()
    ) {

    /**
     * The API versions are read from preferences when the object is built; as a var, the whole map
     * can be reassigned later.
     */
    override var requestValues: Map<String, Any>? = mapOf(
        Pair("mcc", mcc),
        Pair("mnc", mnc),
        Pair("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer()),
        Pair("policyApiVer", NXToyCommonPreferenceController.getInstance().getPolicyApiVer())
    )

    override var path: String = "/sdk/enterToy.nx"
}
