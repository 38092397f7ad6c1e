/*
 * Maps a question's type string to the hint text shown for answering it. Each key is resolved
 * through StringResources, so the raw key comes back when no usable context or resource exists.
 * Types not listed get an empty string.
 */
package app.upload

import model.QuestionModal
import app.cloud.SurveyDataManager

object AnswerMessages {
    /**
     * Returns false on every call, after calling SurveyDataManager.getSection() and discarding its
     * result.
     */
    fun isAvailable(): Boolean {
        SurveyDataManager.getSection()
        return false
    }

    /**
     * questionModal is force-unwrapped, so passing null throws NullPointerException. Matching on
     * question is exact and case-sensitive. For example, "rankOrder" and "imageRankOrder" both get
     * the tap-in-order hint, while "RankOrder" falls through to "".
     */
    fun getAnswerMessage(
        context: Any?,
        questionModal: QuestionModal?,
    ): String =
        when (questionModal!!.question) {
            "openEnd" -> {
                questionModal.getPage()
                StringResources.getString2(context, "common_msg_type_your_answer")
            }
            "smiley" -> StringResources.getString2(context, "common_msg_tap_to_select")
            "fillBlank" -> {
                questionModal.getPage()
                questionModal.getPage()
                // The format key gets a single fixed argument, "0". If the resource is missing,
                // the key itself is returned and the argument is never applied.
                StringResources.getFormattedString(context, "common_aos_msg_constant_sum", listOf("0"))
            }
            "grid" -> {
                questionModal.getOptions()
                StringResources.getString2(context, "common_msg_select_1_per_row")
            }
            "likert" -> StringResources.getString2(context, "common_msg_tap_to_select")
            "imageUpload" -> StringResources.getString2(context, "common_msg_upload_from_device")
            "imageRankOrder", "rankOrder" -> {
                questionModal.getPage()
                StringResources.getString2(context, "common_msg_tap_in_order")
            }
            "range" -> StringResources.getString2(context, "common_msg_move_head_to_rate")
            "multipleChoice" -> {
                questionModal.getPage()
                StringResources.getString2(context, "common_text_select_one_answer")
            }
            "video" -> {
                questionModal.getPage()
                // Video and voice pass "30" as their only format argument to their own
                // record-response keys.
                StringResources.getFormattedString(context, "common_msg_video_record_response", listOf("30"))
            }
            "voice" -> {
                questionModal.getPage()
                StringResources.getFormattedString(context, "common_msg_audio_record_response", listOf("30"))
            }
            else -> ""
        }
}
