/*
 * An editable text area whose surrounding layout focuses the field when tapped and reports edits
 * to a callback. setupTextEdit has to be called first: it registers this class as the TextWatcher,
 * sets the initial text and hint, and stores the callback. Only afterTextChanged acts, and only
 * while the field has focus. As a result, text set without focus never reaches the callback.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.databinding.MtkExpandingEditTextBinding as ExpandingEditTextBinding
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.common.R.string as StringRes2

class MTKExpandingEditText(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs), TextWatcher {

    val binding: ExpandingEditTextBinding
    var callBack: ((String) -> Unit)? = null

    val text: String
        get() = binding.editText.text.toString()

    companion object {
        enum class InputType {
            email,
            number,
            decimal,
            general
        }

        private var defaultInputType = InputType.general

        private fun focusOnClick(m: MTKExpandingEditText, view: View) {
            ViewUtils.performHaptic(view)
            m.binding.editText.requestFocus()
        }
    }

    init {
        binding = ExpandingEditTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setupTextEdit(string: String?, customPlaceholder: String?, onTextChangedCallback: ((String) -> Unit)?) {
        binding.editText.addTextChangedListener(this)
        binding.editText.isFocusableInTouchMode = true
        callBack = onTextChangedCallback
        // This setText fires afterTextChanged, but the callback is skipped unless the field
        // already has focus.
        string?.let {
            val text = HtmlUtil.getHTMLTextFromText(it)
            binding.editText.setText(text)
        }

        // A null placeholder falls back to the string resource, while an empty string is kept as
        // given.
        customPlaceholder?.let {
            binding.editText.hint = it
        } ?: run {
            binding.editText.hint = context.resources.getString(StringRes2.expanding_edit_text_hint)
        }

        binding.baseLayout.setOnClickListener {
            focusOnClick(this, it)
        }
    }

    fun setInputType(type: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (binding.editText.hasFocus()) { callBack?.invoke(s.toString()) }
    }

    /**
     * Clearing also fires the watcher, so the callback receives an empty string only if the field
     * has focus.
     */
    fun clearTextEdit() {
        binding.editText.setText("")
    }
}
