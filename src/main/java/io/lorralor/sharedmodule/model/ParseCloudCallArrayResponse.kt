/*
 * Holds the JSON array in a Parse cloud call's result field, null when absent.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class ParseCloudCallArrayResponse(
    val result: JsonArray? = null
)
