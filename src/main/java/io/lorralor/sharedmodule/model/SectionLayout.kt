/*
 * Serializable layout holding optional question, item and grid strings, each null when absent.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class SectionLayout(
    val question: String? = null,
    val item: String? = null,
    val grids: List<String>? = null
)
