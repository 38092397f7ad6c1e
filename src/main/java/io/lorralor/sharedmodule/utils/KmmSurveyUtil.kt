/*
 * Picks the short instruction shown under a survey question from its type, and reports whether the
 * current section has a title or description to show. All text comes through KmmStrings, so with
 * no Context the resource name itself is returned.
 */
package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

object KmmSurveyUtil {

    /**
     * The question must be non-null, since the !! throws on null. Types not listed below leave the
     * description empty.
     */
    fun getGuideDescription(context: Any?, question: KmmSurveyQuestion?): String {
        var description: String = ""

        val currentQuestion = question!!

        // A type's rule changes only the recording limit the video and voice guides name (30 s
        // without one); the other guides read the same with or without their rule.
        when (currentQuestion.questionType) {
            "openEnd" -> {
                description = KmmStrings.get(context,"common_msg_type_your_answer")
            }
            "video" -> {
                description = KmmStrings.format(context,"common_msg_video_record_response", listOf(recordLimit(currentQuestion)))
            }
            "voice" -> {
                description = KmmStrings.format(context,"common_msg_audio_record_response", listOf(recordLimit(currentQuestion)))
            }
            "likert" -> {
                // Likert and smiley questions share the same tap-to-select text.
                description = KmmStrings.get(context,"common_msg_tap_to_select")
            }
            "smiley" -> {
                description = KmmStrings.get(context,"common_msg_tap_to_select")
            }
            "rankOrder", "imageRankOrder" -> {
                description = KmmStrings.get(context,"common_msg_tap_in_order")
            }
            "multipleChoice" -> {
                description = KmmStrings.get(context,"common_text_select_one_answer")
            }
            "fillBlank" -> {
                // The constant-sum text is always filled with "0" here, whatever the question
                // holds.
                description = KmmStrings.format(context,"common_aos_msg_constant_sum", listOf("0"))
            }
            "grid" -> {
                description = KmmStrings.get(context,"common_msg_select_1_per_row")
            }
            "range" -> {
                description = KmmStrings.get(context,"common_msg_move_head_to_rate")
            }
            "imageUpload" -> {
                description = KmmStrings.get(context,"common_msg_upload_from_device")
            }
        }

        return description
    }

    /** The recording limit in seconds that the question's rule sets, "30" without one. */
    private fun recordLimit(question: KmmSurveyQuestion): String =
        (question.question?.recordingRule?.recordLimit?.toInt() ?: 30).toString()

    /**
     * Reads the section held by KmmSurveyDataManager and returns false when there is none. A title
     * or description counts only if it is non-empty and not the literal text "null". So title
     * "null" with description "Intro" gives true, while title "" with description null gives
     * false.
     */
    fun hasSectionInfo(): Boolean {
        val currentSection = KmmSurveyDataManager.section ?: return false
        val sectionTitle = currentSection.title
        val sectionDescription = currentSection.desc

        return (sectionTitle?.isNotEmpty() == true && sectionTitle != "null") || (sectionDescription?.isNotEmpty() == true && sectionDescription != "null")
    }
}
