/*
 * Serializable upload id, key and URL list; the map constructor turns missing or mistyped entries
 * into empty values and drops non-string URLs.
 */
package io.lorralor.sharedmodule.utils

import kotlinx.serialization.Serializable

@Serializable
data class UploadInfo(
    val uploadId: String,
    val key: String,
    val urls: List<String>
) {
    constructor(map: Map<String, Any?>) : this(
        uploadId = map["uploadId"] as? String ?: "",
        key = map["key"] as? String ?: "",
        (map["urls"] as? List<*>)?.mapNotNull { it as? String } ?: emptyList()
    )
}
