/*
 * Shows an open-ended survey question as an expanding text field and writes each edit back into
 * the question and the shared survey data manager. onBind fills the header, attachments and
 * numbering through the base class, then hides both answer views. It shows the text field only
 * when the question has no non-empty short-form standard list. Every text change either saves the
 * trimmed text as the single answer or clears the answer, and then passes the updated question to
 * the caller's callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ItemOpenendViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class OpenEndViewHolder(private val binding: ItemOpenendViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    private var tempShortFormAnswers = mutableListOf<String>()

    companion object {
        fun from(parent: ViewGroup): OpenEndViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // Passing false for attachToRoot leaves attaching the item view to the RecyclerView,
            // while the parent still supplies layout params.
            val binding = ItemOpenendViewHolderBinding.inflate(layoutInflater, parent, false)

            return OpenEndViewHolder(binding)
        }
    }

    fun onBind(
        context: Context,
        question: KmmSurveyQuestion?,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        if (question == null) {
            return
        }
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        binding.expandingEditText.contentDescription = question.question?.getLocalizedText()

        // Both answer views are hidden first, so a recycled holder does not keep the visibility
        // set for an earlier question.
        binding.expandingEditText.visibility = View.GONE
        binding.shortFormContainer.visibility = View.GONE

        if (question.question?.openEndRule?.shortFormStandardList?.isEmpty() == false) {
            // TODO: - short form answer type
        } else {
            binding.expandingEditText.visibility = View.VISIBLE
            // The field is cleared before setup so that text from a previously bound question does
            // not linger; the stored answer is restored only when its first element is a String.
            binding.expandingEditText.clearTextEdit()
            binding.expandingEditText.setInputType(getKeyboardType(question.question))
            binding.expandingEditText.setupTextEdit(
                question.answers?.get(0) as? String,
                null,
                onTextChangedCallback = { text ->
                    val value = text?.trim()?.toString()?.takeUnless { it.isBlank() }
                    if (value != null) {
                        // Text such as "  yes " is saved as "yes", while whitespace-only text
                        // takes the else branch and removes the stored answer.
                        question.answers = listOf(value)
                        KmmSurveyDataManager.updateSurveyQuestionWith(question)
                        callback.invoke(question)
                    } else {
                        question.answers = null
                        KmmSurveyDataManager.removeAnswer(question)
                        callback.invoke(question)
                    }
                }
            )
            addKeyboardShowListener(binding.expandingEditText)
        }
    }

    private fun addKeyboardShowListener(view: View) {
        MTKKeyboardAppearance.addListener(KeyboardShowListener(view))
    }

    private fun getKeyboardType(question: KmmQuestion?): Int {
        return InputType.TYPE_CLASS_TEXT
    }
}
