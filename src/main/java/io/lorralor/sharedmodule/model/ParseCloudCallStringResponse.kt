/*
 * Holds a cloud call's string result field, null when the response lacks it.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class ParseCloudCallStringResponse(
    val result: String? = null
)
