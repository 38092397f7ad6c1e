package io.lorralor.sharedmodule.utils

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

object KmmSurveyUtil {

    /**
     * question must not be null, or the !! below throws. An unlisted questionType returns an empty
     * string.
     */
    fun getGuideDescription(context: Any?, question: KmmSurveyQuestion?): String {
        var description: String = ""

        val currentQuestion = question!!

        // A question carrying a type-specific rule is not handled and fails with a NullPointerException
        when (currentQuestion.questionType) {
            "openEnd" -> {
                if (currentQuestion.question?.openEndRule != null) throw NullPointerException()
                description = KmmStrings.get(context,"common_msg_type_your_answer")
            }
            "video" -> {
                if (currentQuestion.question?.recordingRule != null) throw NullPointerException()
                // The fixed argument "30" fills the format slot of this string.
                description = KmmStrings.format(context,"common_msg_video_record_response", listOf("30"))
            }
            "voice" -> {
                if (currentQuestion.question?.recordingRule != null) throw NullPointerException()
                description = KmmStrings.format(context,"common_msg_audio_record_response", listOf("30"))
            }
            "likert" -> {
                description = KmmStrings.get(context,"common_msg_tap_to_select")
            }
            "smiley" -> {
                description = KmmStrings.get(context,"common_msg_tap_to_select")
            }
            "rankOrder", "imageRankOrder" -> {
                if (currentQuestion.question?.rankOrderRule != null) throw NullPointerException()
                description = KmmStrings.get(context,"common_msg_tap_in_order")
            }
            "multipleChoice" -> {
                if (currentQuestion.question?.multipleChoiceRule != null) throw NullPointerException()
                description = KmmStrings.get(context,"common_text_select_one_answer")
            }
            "fillBlank" -> {
                if (currentQuestion.question?.fillBlankRule != null) throw NullPointerException()
                // The fixed argument "0" fills the format slot of this string.
                description = KmmStrings.format(context,"common_aos_msg_constant_sum", listOf("0"))
            }
            "grid" -> {
                // Unlike the others, grid reads its rule from the question itself, not from its
                // nested question.
                if (currentQuestion.gridRule != null) throw NullPointerException()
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

    /**
     * False when no section is set. Otherwise true if the title or the description is non-empty.
     */
    fun hasSectionInfo(): Boolean {
        val currentSection = KmmSurveyDataManager.section ?: return false
        val sectionTitle = currentSection.title
        val sectionDescription = currentSection.desc

        // The literal text "null" counts as empty for both title and description.
        return (sectionTitle?.isNotEmpty() == true && sectionTitle != "null") || (sectionDescription?.isNotEmpty() == true && sectionDescription != "null")
    }
}
