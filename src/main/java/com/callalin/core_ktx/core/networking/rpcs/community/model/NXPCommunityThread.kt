package com.callalin.core_ktx.core.networking.rpcs.community.model

data class NXPCommunityThread(
    val threadId: Long = 0L,
    val title: String? = null,
    val headlineName: String? = null,
    val boardTitle: String? = null,
    val createDate: String? = null,
    val user: User? = null
) {
    data class User(val nickname: String? = null)
}
