package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus

/**
 * The consent popup of a placement: the player's answer so far and, for the popup, its texts and buttons
 * (button_type "1": a single button). Field names are the API's.
 */
data class NXPGetConsentPopupResponse(
    val result: ResultSet = ResultSet()
) : NXPInfaceResponseBase() {
    data class ResultSet(
        val placement_code: String? = null,
        val button_type: String? = null,
        val contents_info: ContentsInfo? = null,
        val agreementStatus: NXPUserConsentAgreementStatus = NXPUserConsentAgreementStatus.None,
        val agreedAt: String? = null,
    )

    data class ContentsInfo(
        val title: String? = null,
        val contents: String? = null,
        val confirm_button_name: String? = null,
        val cancel_button_name: String? = null,
        val single_button_name: String? = null,
    )
}
