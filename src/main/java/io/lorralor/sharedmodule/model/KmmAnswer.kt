/*
 * Serializable record of a question id and its answer strings.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmAnswer(private var questionId: String? = null, private var answers: MutableList<String>? = null)
