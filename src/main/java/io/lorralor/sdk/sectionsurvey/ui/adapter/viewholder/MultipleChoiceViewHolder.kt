package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import io.lorralor.sdk.sectionsurvey.databinding.ItemMultipleChoiceViewHolderBinding
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox.Companion.BoxType
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * Binds a choice question: one box a choice, radio buttons when its rule allows one answer, check
 * boxes otherwise. The answers are the chosen choices' texts, in the choices' order.
 */
class MultipleChoiceViewHolder(private val binding: ItemMultipleChoiceViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {
    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        // Cleared so a recycled holder doesn't keep the boxes of an earlier bind.
        binding.multipleChoiceContainer.removeAllViews()
        val choices = question.question?.choices ?: return
        val oneAnswer = question.question?.multipleChoiceRule?.allowOneAnswer == true
        val type = if (oneAnswer) BoxType.radioButton else BoxType.checkBox

        choices.forEach { choice ->
            val box = MTKMultipleChoiceBox(context, null)
            box.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val selected = question.answers?.contains(choice.text) == true
            box.setMultipleChoiceBox(choice, type, selected) { isSelected ->
                val chosen = LinkedHashSet(question.answers.orEmpty())
                if (isSelected) {
                    if (oneAnswer) chosen.clear()
                    chosen.add(choice.text)
                } else {
                    chosen.remove(choice.text)
                }
                // Only the choices' order counts, not the order of the taps.
                val answers = choices.map { it.text }.filter { chosen.contains(it) }
                if (answers.isEmpty()) {
                    question.answers = null
                    KmmSurveyDataManager.removeAnswer(question)
                } else {
                    question.answers = answers
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                }
                // A single answer leaves the other boxes unchosen.
                if (oneAnswer) {
                    for (i in 0 until binding.multipleChoiceContainer.childCount) {
                        val other = binding.multipleChoiceContainer.getChildAt(i) as MTKMultipleChoiceBox
                        if (other !== box && other.isSelected) other.setMultipleChoiceBox(false)
                    }
                }
                callback(question)
            }
            binding.multipleChoiceContainer.addView(box)
        }
    }

    companion object {
        fun from(parent: ViewGroup): MultipleChoiceViewHolder {
            val binding = ItemMultipleChoiceViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return MultipleChoiceViewHolder(binding)
        }
    }
}
