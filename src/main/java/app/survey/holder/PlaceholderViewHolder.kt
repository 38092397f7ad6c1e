/*
 * Binds a question row onto RangeSeekBarBinding using only the inherited item, media and header
 * steps. bind accepts onComplete but never calls it, so this row neither reads nor saves an
 * answer.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RangeSeekBarBinding
import app.question.model.SurveyQuestion

class PlaceholderViewHolder(
    private val binding: RangeSeekBarBinding
) : QuestionViewHolder(binding.root) {

    companion object Factory {
        fun create(parent: ViewGroup): PlaceholderViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = RangeSeekBarBinding.inflate(layoutInflater, parent, false)
            return PlaceholderViewHolder(binding)
        }
    }

    fun bind(context: Context, data: SurveyQuestion, onComplete: (item: SurveyQuestion) -> Unit) {
        bindItem(data)
        bindMedia()
        bindHeader(context, data)
    }
}
