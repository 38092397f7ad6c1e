package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus

/**
 * The player's answer to a consent placement and when it was given (ISO time, null before any answer).
 */
data class NXPUserConsentResponse(
    val result: Result = Result()
) : NXPInfaceResponseBase() {
    data class Result(
        val agreementStatus: NXPUserConsentAgreementStatus = NXPUserConsentAgreementStatus.None,
        val agreedAt: String? = null,
    )
}
