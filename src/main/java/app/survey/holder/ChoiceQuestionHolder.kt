/*
 * Wraps an inflated TextScrollBinding as a survey question view holder. bind runs the base-class
 * item, media and header steps in that order, and the companion factory inflates the layout
 * without attaching it to the parent.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.TextScrollBinding
import app.question.model.SurveyQuestion

class ChoiceQuestionHolder(
    private val binding: TextScrollBinding
) : QuestionViewHolder(binding.root) {

    fun bind(context: Context, item: SurveyQuestion, callback: (SurveyQuestion) -> Unit) {
        bindItem(item)
        bindMedia()
        bindHeader(context, item)

        var page = item.page
    }

    // ****************************
    // factory methods
    // ****************************

    companion object ChoiceHolderFactory {

        fun create(parent: ViewGroup): ChoiceQuestionHolder {
            // attachToRoot is false because the list that owns the holder attaches the view
            // itself, so inflating with the parent only supplies layout parameters.
            val binding = TextScrollBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ChoiceQuestionHolder(binding)
        }
    }
}
