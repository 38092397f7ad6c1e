/*
 * Builds a GET for community info. clientId and countryCode are always sent as request values. A
 * board or thread entry found in meta becomes a path variable, which switches the path from the
 * plain community endpoint to the communityInfo endpoint built from it.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPGetCommunityRequest(
    private val clientId: String,
    private val countryCode: String,
    private val moveId: Long = 0,
    private val meta: Map<String, String> = mapOf()
): NXPCommunityRequestBase(){
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET
    override var requestValues: Map<String, Any> = buildMap<String, Any> {
        put("clientId", clientId)
        put("countryCode", countryCode)
        // moveId defaults to 0, so it is sent only when a positive id is given.
        if (moveId > 0) {
            put("moveId", moveId)
        }
    }

    // Only the first recognised board/thread entry of meta is used.
    override val pathVariable: List<Pair<String, String>> = buildSet<Pair<String, String>> {
        // Keys are checked in meta's own iteration order and other keys are skipped, e.g. meta of
        // board=7 then thread=3 yields only board to 7.
        for ((key, value) in meta) {
            when (key) {
                "thread", "threadId" -> {
                    add("thread" to value)
                    break
                }
                "boardId", "board" -> {
                    add("board" to value)
                    break
                }
            }
        }
    }.toList()

    /**
     * With no matching key in meta, the list is empty and the plain community path is used.
     */
    override val path: String
        get() = if(pathVariable.isNotEmpty()) "/api/v1/${assembledPaths()}/communityInfo" else "/api/v1/community"
}
