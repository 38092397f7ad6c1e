/*
 * Serializable duration and URL pair for a recording, both optional, with value equality over the
 * two fields.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmLocalRecording (val duration: Int? = null,
                         val url: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmLocalRecording) return false

        if (duration != other.duration) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field adds 0. With duration 5 and url null the hash is 5 * 31 + 0 = 155, since an
        // Int hashes to its own value.
        var result = duration?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KmmLocalRecording(duration=$duration, url=$url)"
    }


}
