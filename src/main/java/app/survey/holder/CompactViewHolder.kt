/*
 * Shows a question in the round-corner scroll list layout. The Factory inflates the layout into a
 * binding, and bind runs the inherited item, media and header steps, then resetLayout, then
 * prepare. Because resetLayout comes after bindHeader, hiding titleView and statusView for a
 * disabled holder is the last change bind makes to them.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.RoundCornerScrollListBinding
import app.question.model.SurveyQuestion
import io.lorralor.sdk.common.util.ViewUtils

class CompactViewHolder(
    private val binding: RoundCornerScrollListBinding
) : QuestionViewHolder(binding.root) {

    companion object Factory {
        fun create(parent: ViewGroup): CompactViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // Passing parent with attachToRoot false gives the root layout params suited to parent
            // while leaving the attaching to the caller.
            val binding = RoundCornerScrollListBinding.inflate(layoutInflater, parent, false)
            return CompactViewHolder(binding)
        }
    }

    /** Resets the layout if the holder is disabled. */
    private fun resetLayout() {
        if (isDisabled()) {
            titleView.visibility = View.GONE
            statusView.visibility = View.GONE

            binding.scrollView.setPadding(0, 0, 0, 0)
            roundCornerLayout?.let { round ->
                (round.layoutParams as ViewGroup.MarginLayoutParams).also { params ->
                    params.bottomMargin = 0
                    // A disabled holder keeps only a top gap, the value ViewUtils.dpToPx gives for
                    // 12 in round's context; the bottom margin and both paddings go to zero.
                    params.topMargin = ViewUtils.dpToPx(round.context, 12f).toInt()
                    // Assigning the params back is what makes the changed margins apply to round.
                    round.layoutParams = params
                    round.setPadding(0, 0, 0, 0)
                }
            }
        }
    }

    private fun prepare(context: Context, data: SurveyQuestion, onComplete: (item: SurveyQuestion) -> Unit) {
    }

    fun bind(context: Context, data: SurveyQuestion, onComplete: (item: SurveyQuestion) -> Unit) {
        bindItem(data)
        bindMedia()
        bindHeader(context, data)
        resetLayout()
        prepare(context, data, onComplete)
    }
}
