/*
 * A custom view that shows one answer choice of a question form, either as a checkable option
 * (checkbox or radio button with a label and optional image) or as a text-input row that can also
 * show a rank. bindChoice sets up the option mode and setup sets up the input mode. Both set the
 * private checked flag, redraw through setMultipleChoiceBox or setRankState, and then attach
 * listeners with bindClickListeners. Root clicks, box listeners and text edits all change checked;
 * changes are reported through onCheckedChanged or onValueChanged. The view is its own TextWatcher
 * for the input field.
 */
package ui.choice

import app.image.ImageLoader
import app.R
import app.binding.CheckableFormBinding
import app.question.model.Choice
import app.upload.MiscUtils
import app.ui.UiDispatcher
import android.content.Context
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import io.lorralor.sdk.common.util.ViewUtils

class ChoiceItemView : ConstraintLayout, TextWatcher {
    var textString: String? = null
    private var onValueChanged: ((String) -> Unit)? = null
    val binding: CheckableFormBinding
    /**
     * Single selection state; isSelected returns it, and every handler updates it before
     * redrawing, so redraw-triggered box listeners see no change.
     */
    private var checked: Boolean = false
    private val imageLoader: ImageLoader = ImageLoader.get(context)

    /**
     * Set by setup from its rank argument, falling back to 1 when that is null.
     */
    var rankNum = 1
    var boxType: BoxType? = null

    companion object {
        enum class BoxType {
            radioButton, checkBox, rank
        }
    }

    
    fun bindChoice(
        choice: Choice?,
        boxType: BoxType?,
        selected: Boolean,
        onCheckedChanged: ((Boolean) -> Unit)?
    ) {
        // A null choice leaves the view untouched, with no listeners attached.
        choice ?: return
        checked = selected
        this.boxType = boxType

        // The box is drawn before new listeners are attached; a listener left from an earlier bind
        // sees checked already equal to the new state and does nothing.
        setMultipleChoiceBox(checked)
        setUI(choice)
        bindClickListeners(onCheckedChanged)

    }

    private fun bindClickListeners(onCheckedChanged: ((Boolean) -> Unit)?) {

        // 전체 클릭 이벤트
        binding.root.setOnClickListener {
            // Example: checked false, root tapped, checked becomes true, setMultipleChoiceBox sets
            // the box's isChecked to true, and the box listener finds checked already true, so
            // onCheckedChanged runs once.
            checked = !checked
            ViewUtils.performHaptic(it)
            setMultipleChoiceBox(checked)
            onCheckedChanged?.invoke(checked)
        }

        // Check Box
        if (boxType == BoxType.checkBox) {
            binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Comparing against checked lets only changes made on the box itself report,
                    // not echoes of setMultipleChoiceBox.
                    if (!checked) {
                        checked = true
                        ViewUtils.performHaptic(buttonView)
                        setMultipleChoiceBox(checked)
                        onCheckedChanged?.invoke(checked)
                    }
                } else {
                    if (checked) {
                        checked = false
                        ViewUtils.performHaptic(buttonView)
                        setMultipleChoiceBox(checked)
                        onCheckedChanged?.invoke(checked)
                    }
                }
            }
        } else if (boxType == BoxType.radioButton) {
            // Radio Button

            binding.radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    if (!checked) {
                        checked = true
                        ViewUtils.performHaptic(buttonView)
                        setMultipleChoiceBox(checked)
                        onCheckedChanged?.invoke(checked)
                    }
                } else {
                    if (checked) {
                        checked = false
                        ViewUtils.performHaptic(buttonView)
                        setMultipleChoiceBox(checked)
                        onCheckedChanged?.invoke(checked)
                    }
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflated with this view as parent and attached immediately.
        binding = CheckableFormBinding.inflate(
            LayoutInflater.from(context), this, true
        )

    }

    private fun hideProgress() {
        // Hiding goes through runOnMain so it works whichever thread the loader's callbacks use.
        ViewUtils.runOnMain {
            binding.progressIndicator.hide()
        }
    }

    private fun updateSelectedColor() {

        if (checked) {
            binding.roundLayout.setBorderColor(
                this@ChoiceItemView.context.getColor(R.color.colorSelected)
            )
        } else if (!checked) {
            binding.roundLayout.setBorderColor(
                this@ChoiceItemView.context.getColor(R.color.colorUnselected)
            )

        }
    }

    private fun setUI(choice: Choice) {
        // 텍스트 설정
        choice.text?.let {
            // A null text keeps the earlier label, description and textString.
            this.textString = it
            binding.labelText.text = it
            binding.roundLayout.contentDescription = it
        }

        // 이미지 설정
        choice.imageUrl?.let {

            // Image view and spinner are shown before loading; both the end and error callbacks
            // stop the spinner.
            binding.choiceImageView.visibility = VISIBLE
            binding.progressIndicator.show()

            val image = MiscUtils.rewriteAdminUrl(it)
            Uri.parse(image)
            imageLoader.load(
                uri = image,
                imageView = binding.choiceImageView,
                onEndLoad = { hideProgress() },
                onErrorLoad = { hideProgress() })

            // A tap opens the same rewritten URL that was loaded.
            binding.choiceImageView.setOnClickListener {
                ViewUtils.performHaptic(it)
                ViewUtils.openImage(this.context, image)
            }
        }
            ?: binding.choiceImageView.run {
                // Without an image URL the image view is removed from layout.
                visibility = GONE
            }
    }

    override fun afterTextChanged(s: Editable?) {
        s.toString().let {
            textString = it
            onValueChanged?.invoke(it)
            // Non-blank text counts as selected, so "  " unchecks the row. Rank rows skip the box
            // redraw because setRankState handles them. Selection changes from typing reach the
            // caller only through onValueChanged, never onCheckedChanged.
            this.checked = it.isNotBlank()
            if(boxType != BoxType.rank) {
                setMultipleChoiceBox(checked)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun isSelected(): Boolean {
        return checked
    }

    fun clearText() {
        if (binding.inputText.isVisible) {
            // Clears only when there is non-blank text; setText("") then runs afterTextChanged,
            // which unchecks the row and reports "" through onValueChanged.
            if (binding.inputText.text != null && !binding.inputText.text.isNullOrBlank()) {
                binding.inputText.setText("")
                focusInput(false)
            }
        }
    }

    fun focusInput(focus: Boolean) {

        // Has no effect while the input field is hidden.
        if (binding.inputText.isVisible) {
            if (focus) {
                binding.inputText.requestFocus()
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.inputText, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // Focus is dropped and the keyboard hidden only when the field actually holds
                // focus.
                if (binding.inputText.hasFocus()) {
                    binding.inputText.clearFocus()
                    ViewUtils.hideKeyboard(context, binding.inputText)
                }
            }
        }
    }

    // 텍스트 입력 / Rank 객체
    fun setup(
        context: Context,
        hint: String?,
        text: String?,
        rank: Int?,
        boxType: BoxType,
        onCheckedChanged: ((Boolean) -> Unit)?,
        onFocusChanged: ((focused: Boolean, text: String) -> Unit)?,
        onValueChanged: ((String) -> Unit)?
    ) {
        // Input mode hides the option layout and shows a single-line text field instead.
        binding.relativeLayout.visibility = GONE

        binding.inputText.isVisible = true
        binding.inputText.isSingleLine = true
        // Returns true for every editor action, consuming it; only Done drops focus.
        binding.inputText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                focusInput(false)
            }
            true
        }
        binding.inputText.setOnFocusChangeListener { view, hasFocus ->
            onFocusChanged?.invoke(hasFocus, binding.inputText.text.toString())
        }

        // Attached before the initial text is set, so setText below also runs afterTextChanged.
        binding.inputText.addTextChangedListener(this)

        this.onValueChanged = onValueChanged
        // A null or blank hint falls back to the others_hint string.
        hint?.takeIf { !it.isBlank() }?.let {
            binding.inputText.hint = it
        } ?: run {
            binding.inputText.hint = context.resources.getString(R.string.others_hint)
        }

        // With the watcher attached, setting non-blank text also sends it to onValueChanged and
        // recomputes checked from it.
        text?.takeIf { !it.isBlank() }?.let {
            checked = true
            binding.inputText.setText(it)
        } ?: run {
            checked = false
        }

        this.boxType = boxType
        when(this.boxType) {
            BoxType.rank -> {
                // Rank rows draw the second layout instead of a box; other types draw the checkbox
                // or radio button.
                rankNum = rank ?: 1
                setRankState(checked, rank)
            }
            else -> {
                setMultipleChoiceBox(checked)
            }
        }
        updateSelectedColor()
        bindClickListeners(onCheckedChanged)

        // Registered on every setup call; when the dispatcher reports lost focus, the field gives
        // up focus and the keyboard.
        UiDispatcher.addListener { focused ->
            if (!focused) {
                focusInput(false)
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Also sets checked. Rank or null box types only get the border color update.
     */
    fun setMultipleChoiceBox(selected: Boolean) {
        this.checked = selected
        when(boxType) {
            // CheckBox
            BoxType.checkBox -> {
                binding.checkBox.isVisible = true
                binding.radioButton.isVisible = false
                binding.checkBox.isChecked = selected
            }

            // RadioButton
            BoxType.radioButton -> {
                binding.radioButton.isVisible = true
                binding.checkBox.isVisible = false
                binding.radioButton.isChecked = selected
            }

            else -> {}
        }

        updateSelectedColor()
    }

    fun setRankState(selected: Boolean, rank: Int?) {
        checked = selected
        // Rank rows always show the second layout, bordered with the selected color or the
        // rank-unselected color.
        binding.secondRoundLayout.isVisible = true

        updateSelectedColor()

        if (selected) {
            binding.secondRoundLayout.setBorderColor(
                context.getColor(R.color.colorSelected)
            )
        } else if (!selected) {
            binding.secondRoundLayout.setBorderColor(
                context.getColor(R.color.colorRankUnselected)
            )
        }

        // The rank label changes only when a rank is given, so null keeps the previous number.
        rank?.let {
            binding.hintText.text = it.toString()
        }
    }
}
