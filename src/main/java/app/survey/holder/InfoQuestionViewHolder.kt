/*
 * Shows an informational section from a scroll panel layout, binding only the item and its media
 * and no header.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ScrollPanelBinding
import app.question.model.KmmSectionAsset

class InfoQuestionViewHolder(
    binding: ScrollPanelBinding
) : QuestionViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): InfoQuestionViewHolder {
            val binding = ScrollPanelBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
            return InfoQuestionViewHolder(binding)
        }
    }

    fun bind(
        context: Context,
        item: KmmSectionAsset?
    ) {
        // bindItem has to run before bindMedia because it sets the URL fields that bindMedia
        // reads.
        bindItem(item)
        bindMedia()
    }
}
