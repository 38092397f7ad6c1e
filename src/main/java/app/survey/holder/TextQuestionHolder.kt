/*
 * Wraps an inflated ProgressTextBinding as a survey question view holder. bind fills the row by
 * running the shared base-class steps for the item, its media and its header in that order. The
 * companion factory is the way to build one, since it inflates the layout against the parent.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ProgressTextBinding
import app.question.listener.QuestionListener
import app.question.model.SurveyQuestion

class TextQuestionHolder(private val binding: ProgressTextBinding
) : QuestionViewHolder(binding.root) {

    fun bind(context: Context, item: SurveyQuestion, listener: QuestionListener?, callback: (SurveyQuestion) -> Unit) {
        bindItem(item)
        bindMedia()
        bindHeader(context, item)
        
        var page = item.page
    }
    // ****************************
    // factory methods
    // ****************************

    companion object TextHolderFactory {

        fun create(parent: ViewGroup): TextQuestionHolder {
            // The parent supplies the inflation context and layout parameters, and false leaves
            // attaching the view to the caller's list.
            val binding = ProgressTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return TextQuestionHolder(binding)
        }
    }
}
