/*
 * Serializable reference to a recording by duration and URL, both optional, with equality and
 * hashing over both fields.
 */
package app.question.model

import kotlinx.serialization.Serializable

@Serializable
class LocalRecording(
    val duration: Int? = null,
    val url: String? = null
) {
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is LocalRecording -> return false
        }
        return when {
            duration != other.duration -> false
            url != other.url -> false
            else -> true
        }
    }

    /**
     * Starts from the duration itself, or 0 when null, then folds in the URL hash. For example,
     * duration 5 with a null URL gives 31 * 5 + 0 = 155.
     */
    override fun hashCode(): Int {
        var result = duration ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmLocalRecording(duration=$duration, url=$url)"
    }
}
