/*
 * Binds a question from a relative-section layout through the same item, media and header steps as
 * the other holders. Each holder also owns its own coroutine scope and a callback field that
 * starts as a no-op.
 */
package app.survey.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RelativeSectionBinding
import app.mediapicker.MediaPicker
import app.question.model.SurveyQuestion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.X
import kotlinx.coroutines.w0_2

class MediaQuestionViewHolder(
    private val binding: RelativeSectionBinding
): QuestionViewHolder(binding.root) {
    /**
     * Built once per holder from w0_2.b(null, 1, null) combined with X.c(), and kept for as long
     * as the holder object lives.
     */
    private val scope: CoroutineScope = CoroutineScope(w0_2.b(null, 1, null).plus(X.c()))
    /**
     * Defaults to an empty lambda, so the field is never null even before a real callback is
     * assigned.
     */
    private var callback: (question: SurveyQuestion) -> Unit = { }

    companion object {
        fun create(parent: ViewGroup): MediaQuestionViewHolder {
            val binding = RelativeSectionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
                return MediaQuestionViewHolder(binding)
        }
    }

    fun bind(
        activity: Activity,
        question: SurveyQuestion,
        mediaPicker: MediaPicker,
        callback: (question: SurveyQuestion) -> Unit
    ) {
        // Same fixed base order as the other holders: item first so that media sees this
        // question's URLs, then the header.
        bindItem(question)
        bindMedia()
        bindHeader(activity, question)

        question.page
    }
}
