/*
 * Builds a GET for one board's threads. The board id always goes into the path. Each paging or
 * search argument that is not null becomes a string request value. The defaults ask for 25 items
 * with paginationType MORE, and passing null for pageSize leaves that value out.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths

internal class NXPGetCommunityThreadsRequest(
    boardId: Long,
    pageSize: Int? = 25,
    paginationType: String = "MORE",
    lastKey: List<Long?>? = null,
    pageNo: Int? = null,
    blockSize: Int? = null,
    blockStartKey: List<Long?>? = null,
    blockStartNo: Int? = null,
    searchKeywordType: String? = null,
    keywords: String? = null,
): NXPCommunityRequestBase(){
    override val httpMethod: NXPHttpMethod
        get() = NXPHttpMethod.GET

    /**
     * Always exactly one entry, so the threads path never lacks its board segment.
     */
    override val pathVariable: List<Pair<String, String>> = listOf(
        "board" to boardId.toString()
    )

    /**
     * Filled once at construction and copied to a read-only map, with numbers stored as text, e.g.
     * pageSize 25 is sent as "25".
     */
    override val requestValues: Map<String, Any> = (mutableMapOf<String, String>().apply {
        this["paginationType"] = paginationType
        if(pageSize != null) this["pageSize"] = pageSize.toString()
        // Entries are joined with commas and null entries become the text null, e.g. [10, null, 3]
        // gives "10,null,3"; an empty list gives an empty string.
        if(lastKey != null) this["lastKey"] = lastKey.joinToString(",")
        if(pageNo != null) this["pageNo"] = pageNo.toString()
        if(blockSize != null) this["blockSize"] = blockSize.toString()
        if(blockStartKey != null) this["blockStartKey"] = blockStartKey.joinToString(",")
        if(blockStartNo != null) this["blockStartNo"] = blockStartNo.toString()
        if(searchKeywordType != null) this["searchKeywordType"] = searchKeywordType
        if(keywords != null) this["keywords"] = keywords
    }).toMap()

    override val path: String
        get() = "/api/v1/${assembledPaths()}/threads"
}
