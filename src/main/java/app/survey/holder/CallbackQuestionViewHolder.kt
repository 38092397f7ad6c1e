/*
 * Binds one survey question inflated from a multi-section form layout, using the base class's
 * item, media and header steps.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.MultiSectionFormBinding
import app.question.model.SurveyQuestion

class CallbackQuestionViewHolder(
    private val binding: MultiSectionFormBinding
): QuestionViewHolder(binding.root) {

    companion object {
        /**
         * Inflates with attachToRoot false so that the RecyclerView, not the parent, adds the
         * view.
         */
        fun create(parent: ViewGroup): CallbackQuestionViewHolder {
            val binding = MultiSectionFormBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
                return CallbackQuestionViewHolder(binding)
        }
    }

    fun bind(context: Context, question: SurveyQuestion, callback: (question: SurveyQuestion) -> Unit) {
        // bindItem stores the media URLs that bindMedia then reads, so these two calls must stay
        // in this order.
        bindItem(question)
        bindMedia()
        bindHeader(context, question)

        question.page
    }
}
