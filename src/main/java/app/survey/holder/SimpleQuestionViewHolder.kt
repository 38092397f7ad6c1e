/*
 * Binds a plain question row from a compact scroll panel, running only the shared base steps and
 * adding no views of its own.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.CompactScrollPanelBinding
import app.question.model.SurveyQuestion

class SimpleQuestionViewHolder(
    private val binding: CompactScrollPanelBinding
) : QuestionViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): SimpleQuestionViewHolder {
            // attachToRoot false leaves adding the view to the RecyclerView instead of the parent.
            val binding = CompactScrollPanelBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
            return SimpleQuestionViewHolder(binding)
        }
    }

    fun bind(context: Context, question: SurveyQuestion) {
        // bindItem goes first because it sets the media URLs that bindMedia reads.
        bindItem(question)
        bindMedia()
        bindHeader(context, question)
    }
}
