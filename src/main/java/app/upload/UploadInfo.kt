/*
 * Holds one file's upload id, key and part URLs; the map constructor falls back to empty values
 * for missing or mistyped entries.
 */
package app.upload

import kotlinx.serialization.Serializable

@Serializable
data class UploadInfo(val uploadId: String, val key: String, val urls: List<String>) {

  constructor(map: Map<String, Any?>) : this(
    map["uploadId"] as? String ?: "",
    map["key"] as? String ?: "",
    (map["urls"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()
  )
}
