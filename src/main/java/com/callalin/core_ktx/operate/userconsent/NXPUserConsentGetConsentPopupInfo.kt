/*
 * Fetches consent popup details for a placement by building a get-popup request from the caller's
 * ids, country and locale and running it on a new SDK API request manager. A failure goes to
 * NXPUserConsent's error log before the same Result is returned.
 */
package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetConsentPopupRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse

internal suspend fun getConsentPopupInfo(
    gid: String,
    placementCode: String,
    guid: String,
    country: String,
    locale: String
): Result<NXPGetConsentPopupResponse> {
    // A new manager object is built on every call.
    val manager: NXPNetworkManager = NXPSdkApiRequestManager()
    val request = NXPGetConsentPopupRequest(
        gid,
        placementCode,
        guid,
        country,
        locale
    )
    val result = manager.execute(request, NXPGetConsentPopupResponse::class.java)
    result.exceptionOrNull()?.let { exception ->
        NXPUserConsent.sendPlexErrorLog(exception as NXPError)
    }
    return result
}
