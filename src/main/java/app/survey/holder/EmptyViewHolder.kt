/*
 * Binds a survey section row: the Factory inflates RoundCornerScrollBinding, and bind hands the
 * section, which may be null, to bindItem and then calls bindMedia. No header is bound and no
 * completion callback is taken.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.RoundCornerScrollBinding
import app.question.model.KmmSurveySection

class EmptyViewHolder(
    binding: RoundCornerScrollBinding
) : QuestionViewHolder(binding.root) {

    companion object Factory {
        fun create(parent: ViewGroup): EmptyViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = RoundCornerScrollBinding.inflate(layoutInflater, parent, false)
            return EmptyViewHolder(binding)
        }
    }

    fun bind(context: Context, data: KmmSurveySection?) {
        bindItem(data)
        bindMedia()
    }
}
