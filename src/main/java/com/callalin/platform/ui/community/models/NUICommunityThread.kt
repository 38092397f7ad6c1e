package com.callalin.platform.ui.community.models

data class NUICommunityThread(
    val threadId: Long = 0L,
    val title: String? = null,
    val headlineName: String? = null,
    val boardTitle: String? = null,
    val createDate: String? = null,
    val user: User? = null
) {
    data class User(val nickname: String? = null)
}
