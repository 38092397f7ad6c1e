/*
 * Binds a ranking question onto ButtonFormBinding. bind accepts null data: bindItem is then
 * skipped, while bindMedia and bindHeader still run. Only non-null data clears the layout's views,
 * the items list and isDirty, so a reused holder starts each question empty.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ButtonFormBinding
import app.question.model.SurveyQuestion
import io.lorralor.sdk.common.util.ViewUtils

class RankOrderViewHolder(
    private val binding: ButtonFormBinding
) : QuestionViewHolder(binding.root) {

    private var isDirty = false
    private val items = mutableListOf<String>()

    companion object Factory {
        fun create(parent: ViewGroup): RankOrderViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ButtonFormBinding.inflate(layoutInflater, parent, false)
            return RankOrderViewHolder(binding)
        }
    }

    fun bind(context: Context, data: SurveyQuestion?, onComplete: (item: SurveyQuestion) -> Unit) {
        if (data != null) bindItem(data)
        bindMedia()
        bindHeader(context, data)
        data?.let {
            ViewUtils.applyDivider(binding.linearLayout, true, 32)
            binding.linearLayout.removeAllViews()
            items.clear()
            isDirty = false
        }
    }
}
