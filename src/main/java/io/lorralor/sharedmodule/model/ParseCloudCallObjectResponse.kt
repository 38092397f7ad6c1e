/*
 * Holds the JSON object from a cloud call's result field, null when absent.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ParseCloudCallObjectResponse(
    val result: JsonObject? = null
)
