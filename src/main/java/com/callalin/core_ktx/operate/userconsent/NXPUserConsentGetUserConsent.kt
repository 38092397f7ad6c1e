/*
 * Reads a user's current consent state for a placement. The ids go into a get-consent request, a
 * new SDK API request manager runs it, and its Result is returned as is, with no error logging on
 * failure.
 */
package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse

// 유저 동의 상태 정보 조회
internal suspend fun getUserConsent(
    gid: String,
    guid: String,
    placementCode: String
): Result<NXPUserConsentResponse> {
    val manager: NXPNetworkManager = NXPSdkApiRequestManager()
    val request = NXPGetUserConsentRequest(
        gid,
        guid,
        placementCode
    )

    return manager.execute(request, NXPUserConsentResponse::class.java)
}
