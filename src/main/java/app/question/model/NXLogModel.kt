/*
 * Pairs a key with JSON text and parses that text into a JsonObject when the object is built.
 * Equality and hashing use the key and the raw text.
 */
package app.question.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

data class NXLogModel(
    val key:String,
    private val jsonString:String
) {

    /**
     * Parsed once at construction. Invalid JSON, or JSON that is not an object, throws, so no
     * instance exists without parsed data.
     */
    val data: JsonObject = Json.parseToJsonElement(jsonString).jsonObject

    /**
     * Compares the raw text, not the parsed data. Texts that differ only in whitespace or key
     * order are therefore unequal.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is NXLogModel -> return false
        }
        return when {
            key != other.key -> false
            jsonString != other.jsonString -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + jsonString.hashCode()
        return result
    }


    override fun toString(): String =
        "KmmNXLogModel(" +
                "key='$key', " +
                "data=$data" +
            ")"

}
