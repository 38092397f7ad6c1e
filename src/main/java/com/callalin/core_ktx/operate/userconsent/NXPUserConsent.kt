package com.callalin.core_ktx.operate.userconsent

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Operate
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetConsentPopupRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPGetUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request.NXPSendUserConsentRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.response.NXPUserConsentResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 유저동의 기능에 대해 API 호출 처리
 */
object NXPUserConsent {

    internal fun sendPlexErrorLog(error: NXPError?) {
        // A null error writes no log.
        if (error != null) {
            // If toJsonString yields null, orEmptyJsonString substitutes a fallback string, so a
            // log line is still written.
            val errorLog = error.toJsonString(prettyPrint = true).orEmptyJsonString()
            ToyLog.i(Operate.USER_CONSENT_POPUP, errorLog)
        }
    }

    /**
     * 유저 동의팝업에서 사용하게 되는 유저동의 팝업 정보
     *
     * @param gid gid
     * @param placementCode 유저 동의 요청 시 필요한 코드값
     * @param guid guid
     * @param country country
     * @param locale locale
     * @return NXPGetConsentPopupResponse
     */
    suspend fun getConsentPopupInfo(
        gid: String,
        placementCode: String,
        guid: String,
        country: String,
        locale: String
    ): Result<NXPGetConsentPopupResponse> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO, so callers may suspend from the main thread. onFailure returns
        // the same Result, so logging does not change what the caller receives.
        return@withContext NXPSdkApiRequestManager().execute(
            nxpRequest = NXPGetConsentPopupRequest(
                gid = gid,
                placementCode = placementCode,
                guid = guid,
                country = country,
                locale = locale
            ),
            responseType = NXPGetConsentPopupResponse::class.java
        ).onFailure {
            // Assumes execute fails only with NXPError; any other Throwable makes this cast throw
            // ClassCastException here instead of returning the failed Result.
            sendPlexErrorLog(it as NXPError)
        }
    }

    /**
     * 유저동의 여부 확인
     *
     * @param gid gid
     * @param guid guid
     * @param placementCode 유저 동의 요청 시 필요한 코드값
     * @return NXPUserConsentResponse
     */
    suspend fun getUserConsent(
        gid: String,
        guid: String,
        placementCode: String
    ): Result<NXPUserConsentResponse> = withContext(Dispatchers.IO) {
        // Unlike getConsentPopupInfo, a failure here is returned to the caller without being
        // logged.
        NXPSdkApiRequestManager().execute(
            nxpRequest = NXPGetUserConsentRequest(
                gid = gid,
                guid = guid,
                placementCode = placementCode
            ),
            responseType = NXPUserConsentResponse::class.java
        )
    }

    /**
     * 유저 동의여부 입력
     *
     * @param gid gid
     * @param guid guid
     * @param placementCode 유저 동의 요청 시 필요한 코드값
     * @param isAgreed 동의 여부
     * @return NXPUserConsentResponse
     */
    suspend fun sendUserConsent(
        gid: String,
        guid: String,
        placementCode: String,
        isAgreed: Boolean
    ): Result<NXPUserConsentResponse> = withContext(Dispatchers.IO) {
        // A failure is returned as is, with no error log.
        NXPSdkApiRequestManager().execute(
            nxpRequest = NXPSendUserConsentRequest(
                gid = gid,
                guid = guid,
                placementCode = placementCode,
                isAgreed = isAgreed
            ),
            responseType = NXPUserConsentResponse::class.java
        )
    }
}
