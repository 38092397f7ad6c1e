package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

/**
 * One task a participant completed: its type, when, and who marked it.
 */
@Serializable
data class _CompletedTask(
    val type: String? = null,
    val date: String? = null,
    val fromUser: String? = null
)
