/*
 * Reads a cloud call's boolean result field, which is false when missing.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class ParseCloudCallBooleanResponse (
    val result: Boolean = false
)
