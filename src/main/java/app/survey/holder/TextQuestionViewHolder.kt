/*
 * Binds a text question row from a linear scroll form layout through the shared item, media and
 * header steps. Each holder also keeps its own mutable options list.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.LinearScrollFormBinding
import app.question.model.SurveyQuestion

class TextQuestionViewHolder(
    private val binding: LinearScrollFormBinding
): QuestionViewHolder(binding.root) {
    /**
     * Created empty for each holder instance, so holders never share one list.
     */
    private var options: MutableList<Any?> = mutableListOf()

    companion object {
        fun create(parent: ViewGroup): TextQuestionViewHolder {
            val binding = LinearScrollFormBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
            return TextQuestionViewHolder(binding)
        }
    }

    fun bind(context: Context, item: SurveyQuestion, callback: (question: SurveyQuestion) -> Unit) {
        // Same base order as the other holders, so the media shown comes from this item's URLs and
        // not a recycled one's.
        bindItem(item)
        bindMedia()
        bindHeader(context, item)

        item.page
    }
}
