package com.callalin.platform.ui.community.models

/**
 * One page of a board's threads, read from the server's threads answer through its JSON form.
 */
data class NUICommunityThreadsInfo(
    val threads: List<NUICommunityThread> = emptyList(),
    val boardTitle: String? = null
)
