/*
 * Sends whether the user agreed to or refused consent for a placement. The ids and the isAgreed
 * flag go into a send-consent request run on a new SDK API request manager, and failures reach the
 * caller only inside the Result.
 */
package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse

// api 동의, 거부 정보 전송 - 비동기
internal suspend fun sendUserConsent(
    gid: String,
    guid: String,
    placementCode: String,
    isAgreed: Boolean
): Result<NXPUserConsentResponse> {
    val manager: NXPNetworkManager = NXPSdkApiRequestManager()
    val request = NXPSendUserConsentRequest(
        gid,
        guid,
        placementCode,
        isAgreed
    )
    return manager.execute(request, NXPUserConsentResponse::class.java)
}
