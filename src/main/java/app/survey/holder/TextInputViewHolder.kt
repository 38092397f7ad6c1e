/*
 * Shows a free-text question in an edit field and saves what is typed. For null data, bind does
 * nothing. Otherwise it binds item, media and header, resets the field, prefills it from the first
 * saved item and registers a text callback, then has the field drop focus when UiDispatcher
 * reports it hidden. Each text change either stores one trimmed value through
 * SurveyDataManager.replaceItem or clears the answer through resetItem, and onComplete is called
 * in both cases.
 */
package app.survey.holder

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.EditTextFormBinding
import app.cloud.SurveyDataManager
import app.question.model.SurveyQuestion
import app.util.UiDispatcher

class TextInputViewHolder(
    private val binding: EditTextFormBinding
) : QuestionViewHolder(binding.root) {

    private val items = mutableListOf<String>()

    companion object Factory {
        fun create(parent: ViewGroup): TextInputViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = EditTextFormBinding.inflate(layoutInflater, parent, false)
            return TextInputViewHolder(binding)
        }
    }

    private fun getInputType(page: kotlin.collections.Map<kotlin.String, kotlin.Any?>?): Int {
        // Every question gets plain text input, whatever page holds.
        return InputType.TYPE_CLASS_TEXT
    }

    /** Drops the focus of the given view once the listener reports false. */
    private fun clearFocusOnHide(editText: View) {
        UiDispatcher.addListener { visible ->
            if (!visible && editText.hasFocus()) {
                editText.clearFocus()
            }
        }
    }

    fun bind(context: Context, data: SurveyQuestion?, onComplete: (item: SurveyQuestion) -> Unit) {
        data?.let { item ->
            bindItem(data)
            bindMedia()
            bindHeader(context, data)
            val page: kotlin.collections.Map<kotlin.String, kotlin.Any?>? = null
            binding.editText.setContentDescription(null)
            binding.editText.visibility = View.GONE
            // The linear layout stays hidden and the edit text ends up visible.
            binding.linearLayout.visibility = View.GONE
            binding.editText.visibility = View.VISIBLE
            binding.editText.clearText()
            binding.editText.setInputType(getInputType(page))
            // The field is prefilled with the first saved answer only when that answer is a
            // String.
            binding.editText.setup(item.items?.get(0) as? String, null) { text ->
                text?.let {
                    // Example: "  hi " is stored as ["hi"]. Null, empty or all-space text falls
                    // through to the reset below.
                    val cleanedText = it.trim()
                    val textValue = if (cleanedText.isBlank()) null else cleanedText
                    textValue?.let { value ->
                        item.items = listOf(value)
                        SurveyDataManager.replaceItem(item)
                        onComplete(item)
                        // Returning here skips the reset, so a value is not cleared right after it
                        // is stored.
                        return@setup
                    }
                }
                item.items = null
                SurveyDataManager.resetItem(item)
                onComplete(item)
            }
            clearFocusOnHide(binding.editText)
        }
    }
}
