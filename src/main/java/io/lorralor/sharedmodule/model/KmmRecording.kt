/*
 * Pairs a type string with the question it belongs to, with value equality and hashing over both
 * fields.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
class KmmRecording(
    private val type: String?=null,
    private val surveyQuestion: KmmQuestion?=null
): KmmParseObject() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KmmRecording) return false
        if (type != other.type) return false
        if (surveyQuestion != other.surveyQuestion) return false
        return true
    }

    override fun hashCode(): Int {
        // On a nullable receiver this resolves to Kotlin's Any?.hashCode, which returns 0 for null
        // rather than throwing.
        var result = type.hashCode()
        result = 31 * result + surveyQuestion.hashCode()
        return result
    }

    override fun toString(): String {
        return "KmmRecording(type=$type, surveyQuestion=$surveyQuestion)"
    }
}
