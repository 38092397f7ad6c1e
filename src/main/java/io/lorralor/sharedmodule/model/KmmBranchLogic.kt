/*
 * Serializable branching rule with optional next question, answers and condition; reserved
 * defaults to 10.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmBranchLogic(
    private val nextQuestion: String? = null,
    private val answers: MutableList<String>? = null,
    private val condition: Boolean? = null,
    private var reserved: Int = 10,
)
