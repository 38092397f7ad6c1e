/*
 * Serializable record of a section's item list, with a condition and true/false values kept
 * private.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmSectionSequence(
    val sectionId: String? = null,
    val items: List<String>? = null,
    private val condition: String? = null,
    private val sTrue: String? = null,
    private val sFalse: String? = null
)
