/*
 * Gives callers one entry point for community data: two flags that read and write through to the
 * common preferences, and fetch calls. Each fetch builds a request object and hands it to a newly
 * created request manager, together with the expected response class and the caller's callback.
 * Results come back only through that callback.
 */
package com.callalin.core_ktx.community

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.NXPCommunityRequestManager
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityRequest
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.request.NXPNewRecordNumRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse

object NXPCommunity {
    /**
     * Every read goes to the preference. Setting 0 deletes the stored entry instead of saving
     * zero; any other id is saved.
     */
    var lastAccessCommunityId: Long = 0L
        get() = NXToyCommonPreferenceController.getInstance().lastAccessCommunityId
        set(lastAccessCommunityId) {
            field = lastAccessCommunityId
            if (lastAccessCommunityId == 0L) {
                NXToyCommonPreferenceController.getInstance().removeLastAccessCommunityId()
            } else {
                NXToyCommonPreferenceController.getInstance()
                    .setLastAccessCommunityId(lastAccessCommunityId)
            }
        }

    /**
     * Setting false removes the preference entry, and setting true marks the alert as shown.
     */
    var regionChangeAlertShown: Boolean = false
        get() = NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown
        set(shown) {
            field = shown
            if (!shown) {
                NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown()
            } else {
                NXToyCommonPreferenceController.getInstance().setRegionChangeAlertShown()
            }
        }

    /**
     * A null clientId or metaData is replaced when the call runs, so an explicit null acts like an
     * omitted argument. moveId defaults to the last accessed community, read from preferences at
     * call time.
     */
    fun fetchCommunityInfo(
        clientId: String? = NXPApplicationConfigManager.getInstance().clientId,
        countryCode: String,
        moveId: Long = lastAccessCommunityId,
        metaData: Map<String, String>? = emptyMap(),
        callback: NXPNetworkCallback<NXPGetCommunityResponse>
    ) {
        // The screen passes null for the configured client id and for no meta data.
        val request = NXPGetCommunityRequest(clientId ?: NXPApplicationConfigManager.getInstance().clientId, countryCode, moveId, metaData ?: emptyMap())
        val communityRequestManager = NXPCommunityRequestManager()
        communityRequestManager.enqueue(request, NXPGetCommunityResponse::class.java, callback)
    }

    fun fetchNewRecordNum(communityId: Long, apiKey: String, callback: NXPNetworkCallback<NXPNewRecordNumResponse>) {
        // The sender id is the configured prefix followed by the decimal community id; for
        // example, id 42 appends "42" to the prefix.
        val senderId =
            NXPApplicationConfigManager.getInstance().boaraSenderIdPrefix + communityId
        val request = NXPNewRecordNumRequest(senderId, apiKey)
        val infaceRequestManager = NXPInfaceRequestManager()
        infaceRequestManager.enqueue(request, NXPNewRecordNumResponse::class.java, callback)
    }

    fun fetchThreads(boardId: Long, callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>) {
        // Short form: four threads per page with "MORE" pagination, and no cursor, paging block,
        // search type or keywords.
        fetchThreads(boardId, 4, "MORE", null, null, null, null, null, null, null, callback)
    }

    /**
     * Only pageSize and paginationType have defaults. The cursor, block and search arguments have
     * none, so callers must pass them, using null when they are not needed.
     */
    fun fetchThreads(
        boardId: Long,
        pageSize: Int? = 25,
        paginationType: String = "MORE",
        lastKey: List<Long?>?,
        pageNo: Int?,
        blockSize: Int?,
        blockStartKey: List<Long?>?,
        blockStartNo: Int?,
        searchKeywordType: String?,
        keywords: String?,
        callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>
    ) {
        // Arguments are passed by position, so their order must match the request's constructor
        // parameters.
        val request = NXPGetCommunityThreadsRequest(
            boardId,
            pageSize,
            paginationType,
            lastKey,
            pageNo,
            blockSize,
            blockStartKey,
            blockStartNo,
            searchKeywordType,
            keywords
        )
        val communityRequestManager = NXPCommunityRequestManager()
        communityRequestManager.enqueue(
            request,
            NXPGetCommunityThreadsResponse::class.java,
            callback
        )
    }
}
