/*
 * Shows a rank-order question as a column of choice boxes, using the question's shuffledChoices
 * when present and its choices otherwise. Checking a box appends its text to tempAnswers, and that
 * list's order gives each box its rank. Unchecking is accepted only for the most recently ranked
 * choice; any rejected toggle is undone by updateChoiceCells, which redraws every box from
 * tempAnswers. Each accepted change copies the list into question.answers, saves it through
 * KmmSurveyDataManager and calls the callback, while the reset button clears the ranking and
 * removes the stored answer.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemRankOrderViewHolderBinding
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmRule
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class RankOrderViewHolder(val binding: ItemRankOrderViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        fun from(parent: ViewGroup): RankOrderViewHolder {
            val binding = ItemRankOrderViewHolderBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return RankOrderViewHolder(binding)
        }
    }

    private var hasLastTextEntry: Boolean = false
    /**
     * While true, every box toggle is rejected and the boxes are redrawn from tempAnswers.
     */
    var lastTextEntryInProgress: Boolean = false
        private set
    /**
     * Choice texts in rank order, so index 0 holds rank 1; onBind replaces this list with a copy
     * of the stored answers when there are any.
     */
    var tempAnswers = mutableListOf<String>()

    fun onBind(
        context: Context, question: KmmSurveyQuestion?,
        callback: ((KmmSurveyQuestion) -> Unit)
    ) {
        this.setHeaderArea(question)
        this.setAttachmentInteractions(context)
        this.setQuestionNumberAndGuideText(context, question)

        if(question == null) return

        Util.setDivider(binding.rankOrderContainer, true, 32)
        // The holder is reused, so boxes from an earlier bind are removed before new ones are
        // added.
        binding.rankOrderContainer.removeAllViews()
        tempAnswers.clear()
        // The rule's random option was applied when the question was read (its shuffledChoices).

        this.hasLastTextEntry = false

        // Binding stops here, leaving the container empty, when the question has neither
        // shuffledChoices nor choices.
        val choices = question.question?.shuffledChoices ?: question.question?.choices ?: return
        // Stored answers that are not a List are treated as no answer.
        val answers = question.answers as? List<String>
        if (answers != null) {
            tempAnswers = answers.toMutableList()
        } else
            tempAnswers.clear()

        choices.forEachIndexed { i, choice ->
            val box = MTKMultipleChoiceBox(context, null)
            box.tag = i
            val choiceText = choice.localizedChoiceText
            // With stored answers ["B", "A"], box A starts checked with rank 2, and unranked box C
            // shows rank 3 (size 2 + 1), the rank its next check would take.
            var rank = tempAnswers.size
            var isSelected = false
            if (answers != null && answers.contains(choiceText)) {
                rank = answers.indexOf(choiceText) + 1
                isSelected = true
            } else
                rank += 1
            box.setRankBox(choice, rank, isSelected) { isChecked ->
                if (lastTextEntryInProgress) {
                    updateChoiceCells()
                    return@setRankBox
                }
                // Last in, last out: with ranks A, B, C, unchecking C removes it, but unchecking A
                // is refused and the redraw restores its check and rank 1.
                if (!isChecked) {
                    // Last in -> Last out
                    if (tempAnswers.last() == box.textString) {
                        tempAnswers.remove(box.textString!!)
                    } else {
                        updateChoiceCells()
                        return@setRankBox
                    }
                } else {
                    // canSelect always returns true, so every check appends the box's text as the
                    // new lowest rank.
                    if (canSelect(question.question?.rankOrderRule)) {
                        tempAnswers.add(box.textString!!)
                    } else {
                        updateChoiceCells()
                        return@setRankBox
                    }
                }
                updateChoiceCells()
                // toList() stores a new list, so later edits to tempAnswers do not change the
                // saved answer.
                question.answers = tempAnswers.toList()
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
                binding.resetButton.isEnabled = tempAnswers.size > 0
            }

            binding.rankOrderContainer.addView(box)
        }

        // Reset clears the ranking and the stored answer; the redraw then shows every box
        // unchecked with rank 1.
        binding.resetButton.setOnClickListener {
            tempAnswers.clear()
            KmmSurveyDataManager.removeAnswer(question)
            callback(question)
            updateChoiceCells()
            binding.resetButton.isEnabled = false
        }
        binding.resetButton.isEnabled = tempAnswers.size > 0

        if(hasLastTextEntry) {
            val box = MTKMultipleChoiceBox(context, null)
            // First answer that is not one of the predefined choices
            val lastTextEntry: String? = tempAnswers.firstOrNull {
                !question.question?.choiceTextArray!!.contains(it)
            }
            question.question?.multipleChoiceRule?.let {
                throw NullPointerException()
            }
            box.setAsLastTextEntry(context, null,
                lastTextEntry, null, MTKMultipleChoiceBox.Companion.BoxType.rank, { isChecked ->
                    if(canSelect(question.question?.rankOrderRule))
                        box.lastTextEntryFocus(true)
                    else
                        box.lastTextEntryFocus(false)
                }, { isChecked, text ->
                    isChecked && !text.isNullOrBlank()
                }) { text ->
                if (!text.isNullOrBlank()) {
                    // Drops any earlier free text, keeps the predefined choices in their order and
                    // appends the new text as the lowest rank.
                    val tempList = mutableListOf<String>()
                    tempAnswers.forEach { 
                        if(question.question?.choiceTextArray!!.contains(it)) {
                            tempList.add(it)
                        }
                    }
                    tempAnswers = tempList
                    tempAnswers.add(text)
                    updateChoiceCells()
                    question.answers = tempAnswers.toList()
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback(question)
                }
            }
        }

    }

    /** A rank-order rule holds no limit on the ranks: every choice can be ranked. */
    private fun canSelect(rankRule: KmmRule?): Boolean {
        return true
    }

    /**
     * Every child of the container is cast to MTKMultipleChoiceBox. Ranked boxes show their list
     * index + 1, and all unranked boxes show size + 1.
     */
    private fun updateChoiceCells() {
        for (i in 0 until binding.rankOrderContainer.childCount) {
            val box = binding.rankOrderContainer.getChildAt(i) as MTKMultipleChoiceBox
            if (tempAnswers.contains(box.textString)) {
                box.setRankChoiceBox(true, tempAnswers.indexOf(box.textString) + 1)
            } else {
                box.setRankChoiceBox(false, tempAnswers.size + 1)
            }
        }
    }
}
