/*
 * Request that carries one log entry to the Plex server.
 */
package com.callalin.core_ktx.core.networking.rpcs.log

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/*
 * 로그 데이터를 Plex 서버로 전송하는 API
 */
class NXPPlexLoggingRequest(
    var toyLog: NXPToyLog,
    var isSentLog : Boolean = false
) : NXPRequest {
    /**
     * Starts empty, and can be filled after construction.
     */
    override val headers: MutableMap<String, Any> = mutableMapOf()

    override val additionalHeaders: Map<String, Any> = emptyMap()

    override val pathVariable: List<kotlin.Pair<String, String>> = emptyList()

    /**
     * A var, so the body values can be replaced after construction.
     */
    override var requestValues: Map<String, Any> = emptyMap()

    /**
     * Looked up again on each read, so a changed Plex server URL is picked up.
     */
    override val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Plex)
    override val path: String
        get() = ""
}
