/*
 * Wraps a key and a JSON text, parsing the text into a JSON object at construction. Malformed
 * JSON, or JSON whose top level is not an object, therefore throws when the instance is created.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class KmmNXLogModel(private val key: String,
                    private val jsonString: String) {
    private val data = Json.parseToJsonElement(jsonString).jsonObject

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmNXLogModel) return false

        if (key != other.key) return false
        // Compares the raw string, not the parsed data, so the same JSON with different spacing
        // counts as unequal.
        if (jsonString != other.jsonString) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + jsonString.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmNXLogModel(key='$key', data=$data)"
    }


}
