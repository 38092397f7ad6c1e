/*
 * Shows a choice question as a column of ChoiceItemView rows and keeps the chosen answers in step
 * with the question and SurveyDataManager. bind resets per-question state, restores saved answers
 * from item.items into selectedOptions, then adds the rows. Every answer change follows the same
 * order: edit selectedOptions, redraw the boxes with updateCheckedBoxes, copy the list into
 * item.items, pass the item to SurveyDataManager.replaceItem, then call onComplete. The optional
 * other row adds typed text as an answer, limited through isUnderLimit by the page's "up to"
 * value, and multipleChoice decides whether that text adds to or replaces the other selections.
 */
package app.survey.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.ScrollFormBinding
import app.cloud.SurveyDataManager
import app.question.model.Choice
import app.question.model.SurveyQuestion
import io.lorralor.sdk.common.util.ViewUtils
import ui.choice.ChoiceItemView

class MultipleChoiceViewHolder(
    private val binding: ScrollFormBinding
) : QuestionViewHolder(binding.root) {

    /**
     * When false, a new answer replaces all others; when true, typed other text is added to the
     * kept selections.
     */
    var multipleChoice = false
    private var showOtherOption = false
    /**
     * Set from the other row's focus callback, except when a checked row at its limit with blank
     * text has its focus refused.
     */
    var otherSelected = false
    var otherView: ChoiceItemView? = null
    private var otherText: String? = null
    private var choiceType = ChoiceItemView.BoxType.radioButton
    /**
     * Reassigned with new lists in several callbacks, so outside code should read it again rather
     * than keep one list.
     */
    var selectedOptions = mutableListOf<String>()

    companion object Factory {
        fun create(parent: ViewGroup): MultipleChoiceViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ScrollFormBinding.inflate(layoutInflater, parent, false)
            return MultipleChoiceViewHolder(binding)
        }
    }

    /**
     * Checks each row whose text is in options, and unchecks and clears every other row. A null
     * options list unchecks every row, and children that are not ChoiceItemView are skipped by the
     * safe calls.
     */
    private fun updateCheckedBoxes(options: List<String?>?) {
        for (i in 0 until binding.linearLayout.childCount) {
            val view = binding.linearLayout.getChildAt(i) as? ChoiceItemView
            if (options?.contains(view?.getTextString()) == true) {
                view?.setMultipleChoiceBox(true)
            } else {
                view?.setMultipleChoiceBox(false)
                view?.clearText()
            }
        }
    }

    /**
     * With no page there is no limit. Otherwise the limit is page["up to"], or 0 when that key is
     * missing, which fails for any count. With a limit of 3, two selections pass and three do not.
     */
    fun isUnderLimit(page: kotlin.collections.Map<kotlin.String, kotlin.Any?>?): Boolean {
        page?.let {
            val limit = it["up to"] as Int?
            return (selectedOptions.size < (limit ?: 0))
        }
        return true
    }

    fun bind(context: Context, data: SurveyQuestion?, onComplete: (item: SurveyQuestion) -> Unit) {
        bindItem(data)
        bindMedia()
        bindHeader(context, data)
        // Cleared before the saved answers are restored, so a reused holder does not carry over
        // the last question's selections.
        selectedOptions.clear()
        data?.let { item ->
            ViewUtils.applyDivider(binding.linearLayout, true, 32)
            binding.linearLayout.removeAllViews()
            val page: kotlin.collections.Map<kotlin.String, kotlin.Any?>? = null
            multipleChoice = false
            choiceType = ChoiceItemView.BoxType.radioButton
            showOtherOption = false
            otherText = null
            // Saved answers are taken only when non-empty, and toMutableList copies them, so edits
            // to selectedOptions reach item.items only through the explicit assignments below.
            item.items?.takeIf { it.isNotEmpty() }?.let { existingItems ->
                selectedOptions = (existingItems as List<String>).toMutableList()
            }

            otherText?.let { other ->
                val otherChoice = if (other.isBlank()) null else other
                otherChoice?.let {
                    val choiceItem = ChoiceItemView(context, null)
                    val choice = Choice(text = it)
                    val checked = selectedOptions.contains(it)
                    // Checking this row makes it the only answer; unchecking removes just this
                    // one.
                    choiceItem.bind(choice, choiceType, checked) { isChecked ->
                        if (isChecked) {
                            selectedOptions.clear()
                            selectedOptions.add(it)
                        } else {
                            selectedOptions.remove(it)
                        }
                        updateCheckedBoxes(selectedOptions)
                        // toList stores a snapshot, so later edits to selectedOptions do not
                        // change the saved item until the next assignment.
                        item.items = selectedOptions.toList()
                        SurveyDataManager.replaceItem(item)
                        onComplete(item)
                    }
                    binding.linearLayout.addView(choiceItem)
                }
            }

            if (showOtherOption) {
                val fieldView = ChoiceItemView(context, null)
                otherView = fieldView
                // The other row starts from the first saved answer that is also one of the page's
                // values.
                val selected = selectedOptions.firstOrNull { option -> page!!.containsValue(option) }
                fieldView.bindOther(context, selected, page, null, choiceType,
                    { isChecked ->
                        if (isChecked) {
                            // Under the limit, a single-choice question drops all other answers
                            // before the input gets focus. At the limit, the input loses focus and
                            // the boxes are redrawn from the unchanged selections.
                            if (isUnderLimit(page)) {
                                if (!multipleChoice) {
                                    selectedOptions.clear()
                                    updateCheckedBoxes(selectedOptions)
                                    item.items = selectedOptions.toList()
                                    SurveyDataManager.replaceItem(item)
                                    onComplete(item)
                                }
                                otherView?.focusInput(true)
                            } else {
                                otherView?.focusInput(false)
                                updateCheckedBoxes(selectedOptions)
                            }
                        } else if (multipleChoice) {
                            otherView?.clearText()
                            selectedOptions = SurveyDataManager.filterItems(selectedOptions, item)
                            updateCheckedBoxes(selectedOptions)
                            item.items = selectedOptions.toList()
                            SurveyDataManager.replaceItem(item)
                            onComplete(item)
                        }
                    },
                    { isChecked, focused ->
                        if (isChecked && !isUnderLimit(page) && (focused != null && focused.isBlank())) {
                            otherView?.focusInput(false)
                        } else {
                            otherSelected = isChecked
                        }
                        if (!isChecked) {
                            selectedOptions = selectedOptions.filterNotNull().toMutableList()
                            updateCheckedBoxes(selectedOptions)
                            item.items = selectedOptions.toList()
                            SurveyDataManager.replaceItem(item)
                            onComplete(item)
                        }
                    },
                    { customOption ->
                        val option = customOption?.let { if (it.isBlank()) null else it }
                        option?.let {
                            // Only answers that are page values survive, which drops any earlier
                            // typed text before the new text is added. Example: with
                            // multipleChoice, ["A", "old"] where only "A" is a page value and
                            // typed "new" gives ["A", "new"]; without multipleChoice the result is
                            // just ["new"].
                            selectedOptions = selectedOptions.filter { existing ->
                                page?.containsValue(existing) == true
                            }.toMutableList()
                            if (multipleChoice) {
                                selectedOptions.add(it)
                            } else {
                                selectedOptions.clear()
                                selectedOptions.add(it)
                            }
                            updateCheckedBoxes(selectedOptions)
                            item.items = selectedOptions.toList()
                            SurveyDataManager.replaceItem(item)
                            onComplete(item)
                        } ?: run {
                            // Empty text keeps only the answers SurveyDataManager.filterItems
                            // returns, then saves them the same way.
                            selectedOptions = SurveyDataManager.filterItems(selectedOptions, item)
                            updateCheckedBoxes(selectedOptions)
                            item.items = selectedOptions.toList()
                            SurveyDataManager.replaceItem(item)
                            onComplete(item)
                        }
                    }
                )
                binding.linearLayout.addView(fieldView)
            } else {
                // Cleared so a reused holder does not keep the previous question's other row.
                otherView = null
            }
        }
    }
}
