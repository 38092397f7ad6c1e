package com.callalin.core_ktx.core.networking.rpcs.inface.security.request

import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

/**
 * 디바이스 신뢰 검증 API
 * 현재 기기가 디바이스 신뢰가 등록된 계정으로 로그인된 기기인지 검증하는 API
 */
class NXPValidateTrustedDeviceRequest : NXPSdkApiRequestBase() {
    /**
     * A GET with no body values and no path variables.
     */
    override val requestValues: Map<String, Any>?
        get() = null

    override val pathVariable: List<kotlin.Pair<String, String>>?
        get() = null

    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    override val path: String
        get() = "/use-case/trusted-device/registered-status"

    /**
     * Read when the request is sent: the preference values then, and the auth-token of the request's
     * credential (the signed-in user's when made, a refreshed one on the resend).
     */
    override val additionalHeaders: Map<String, Any>?
        get() = run {
            val nxToyCommonPreferenceController = NXToyCommonPreferenceController.getInstance()

            // Without a token, auth-token is sent as an empty string rather than left out.
            mapOf(
                "auth-token" to (authRequestCredential.npToken ?: ""),
                "app-ver" to nxToyCommonPreferenceController.getAppVersionCode(),
                "uuid" to nxToyCommonPreferenceController.getUUID(),
                "locale" to nxToyCommonPreferenceController.getLocale()
            )
        }
}
