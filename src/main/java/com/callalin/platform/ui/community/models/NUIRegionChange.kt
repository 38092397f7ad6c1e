package com.callalin.platform.ui.community.models

/**
 * A community of another region the user may move to.
 */
data class NUIRegionChange(
    val communityId: Long = 0L,
    val userTitle: String? = null,
    val countryCodes: List<String>? = null
)
