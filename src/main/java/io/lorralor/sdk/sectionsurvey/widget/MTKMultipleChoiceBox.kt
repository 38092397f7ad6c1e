/*
 * Shows one survey choice as a radio button, checkbox or rank box inside a ConstraintLayout,
 * tracks whether the user picked it, and reports each change through callbacks. Setup runs through
 * setMultipleChoiceBox(choice, ...), setRankBox or setAsLastTextEntry. Each of these records
 * userSelected and boxType first, then draws the control, fills text and image through setUI, and
 * installs click listeners. The drawing helpers rewrite userSelected and repaint the border
 * through setBorderColor, so the visuals follow that one flag. In last-entry mode a text field
 * replaces the choice content, and its text decides selection through the TextWatcher methods.
 */
package io.lorralor.sdk.sectionsurvey.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.ImageLoader
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ItemMultipleChoiceCellBinding
import io.lorralor.sdk.sectionsurvey.widget.MTKMultipleChoiceBox.Companion.BoxType
import io.lorralor.sharedmodule.model.KmmChoice
import io.lorralor.sharedmodule.utils.KmmCommonUtil

class MTKMultipleChoiceBox(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(
    context,
    attrs
), TextWatcher {

    companion object {
        enum class BoxType {
            radioButton, checkBox, rank
        }
    }

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this view as soon
     * as it is constructed.
     */
    val binding: ItemMultipleChoiceCellBinding =
        ItemMultipleChoiceCellBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Stays null until a setup method runs; while null, setMultipleChoiceBox(Boolean) shows
     * neither control and addButtonObserver attaches no checked-change listener.
     */
    var boxType: BoxType? = null
    /**
     * Holds the localized choice text set by setUI, or the current typed text in last-entry mode.
     */
    var textString: String? = null
    var rankNum: Int = 1
    private var userSelected: Boolean = false
    private var lastTextCallback: ((String) -> Unit)? = null

    private val imageLoader = ImageLoader.get(context)

    /**
     * Reports userSelected instead of View's own selected state, so View.setSelected does not
     * change what this returns.
     */
    override fun isSelected(): Boolean = userSelected

    fun setMultipleChoiceBox(
        choice: KmmChoice?,
        type: BoxType?,
        isSelected: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        // A null choice returns before any state changes, so the previous selection and listeners
        // stay in place.
        if (choice == null) return

        userSelected = isSelected
        boxType = type

        // boxType must already be assigned here, because both this call and addButtonObserver pick
        // the control by switching on it.
        setMultipleChoiceBox(isSelected)
        setUI(choice)
        addButtonObserver(callback)
    }

    fun setRankBox(
        choice: KmmChoice?,
        rank: Int?,
        isSelected: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {
        if (choice == null) return

        userSelected = isSelected
        boxType = BoxType.rank

        setRankChoiceBox(isSelected, rank)
        setUI(choice)

        // Toggling here repaints only the border; the rank box background changes only when
        // setRankChoiceBox runs again.
        binding.root.setOnClickListener {
            userSelected = !userSelected
            Util.addHaptic(it)
            setBorderColor()
            callback?.invoke(userSelected)
        }
    }

    fun setAsLastTextEntry(
        context: Context,
        customPlaceHolder: String?,
        text: String?,
        rank: Int?,
        boxType: BoxType,
        selectionCallback: ((Boolean) -> Unit)?,
        focusCallback: ((Boolean, String) -> Unit)?,
        callback: ((String) -> Unit)?,
    ) {
        binding.imageAndChoiceContainer.visibility = View.GONE
        binding.lastTextEntry.visibility = View.VISIBLE
        binding.lastTextEntry.isSingleLine = true
        // Returning true consumes every editor action; only Done clears focus and hides the
        // keyboard.
        binding.lastTextEntry.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                lastTextEntryFocus(false)
            }
            true
        }
        binding.lastTextEntry.setOnFocusChangeListener { _, focus ->
            focusCallback?.invoke(focus, binding.lastTextEntry.text.toString())
        }
        // The view is its own TextWatcher, so the setText below already runs afterTextChanged. At
        // that moment boxType still holds its previous value, because it is assigned further down.
        binding.lastTextEntry.addTextChangedListener(this)

        lastTextCallback = callback

        // A null or blank placeholder falls back to the common_text_other string.
        customPlaceHolder?.takeIf { it.isNotBlank() }?.let {
            binding.lastTextEntry.setHint(it)
        } ?: run {
            binding.lastTextEntry.setHint(context.resources.getString(R.string.common_text_other))
        }

        // For text "abc", setText fires afterTextChanged, which calls lastTextCallback("abc") and
        // leaves userSelected true; null or blank text only clears the flag.
        text?.takeIf { it.isNotBlank() }?.let {
            userSelected = true
            binding.lastTextEntry.setText(it)
        } ?: run {
            userSelected = false
        }

        this.boxType = boxType
        if (boxType == BoxType.rank) {
            // rankNum falls back to 1, but setRankChoiceBox receives the raw rank, so a null rank
            // leaves the shown rank number unchanged.
            rankNum = rank ?: 1
            setRankChoiceBox(userSelected, rank)
        } else {
            setMultipleChoiceBox(userSelected)
        }

        setBorderColor()
        // Replaces the root click listener, so in rank mode a tap also goes through
        // setMultipleChoiceBox, which draws no control for rank and only repaints the border.
        addButtonObserver(selectionCallback)

        // Drop the input focus once the keyboard is hidden
        MTKKeyboardAppearance.addListener {
            if (!it) lastTextEntryFocus(false)
        }
    }

    /**
     * Does nothing while the text field is hidden; unfocusing acts only if the field currently
     * holds focus.
     */
    fun lastTextEntryFocus(focus: Boolean) {
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (focus) {
                binding.lastTextEntry.requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.lastTextEntry, InputMethodManager.SHOW_IMPLICIT)
            } else {
                if (binding.lastTextEntry.hasFocus()) {
                    binding.lastTextEntry.clearFocus()
                    Util.dismissKeyboardOnInput(context, binding.lastTextEntry)
                }
            }
        }
    }

    /**
     * Setting empty text fires afterTextChanged with "", which reports "" to lastTextCallback and
     * deselects the box.
     */
    fun clearLastTextEntryInput() {
        if (binding.lastTextEntry.visibility == View.VISIBLE) {
            if (!binding.lastTextEntry.text.isNullOrBlank()) {
                binding.lastTextEntry.setText("")
                lastTextEntryFocus(false)
            }
        }
    }

    /**
     * The guards in the checked-change listeners stop a second report. A root tap on an unselected
     * box sets userSelected true, then setMultipleChoiceBox sets isChecked true and the listener
     * fires again; it now finds userSelected already true and skips, so the callback runs once per
     * change.
     */
    private fun addButtonObserver(callback: ((Boolean) -> Unit)?) {
        binding.root.setOnClickListener {
            userSelected = !userSelected
            Util.addHaptic(it)
            setMultipleChoiceBox(userSelected)
            callback?.invoke(userSelected)
        }
        when (boxType) {
            BoxType.radioButton -> {
                binding.radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        if (!userSelected) {
                            userSelected = true
                            Util.addHaptic(buttonView)
                            setMultipleChoiceBox(userSelected)
                            callback?.invoke(userSelected)
                        }
                    } else {
                        if (userSelected) {
                            userSelected = false
                            Util.addHaptic(buttonView)
                            setMultipleChoiceBox(userSelected)
                            callback?.invoke(userSelected)
                        }
                    }
                }
            }
            BoxType.checkBox -> {
                binding.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        if (!userSelected) {
                            userSelected = true
                            Util.addHaptic(buttonView)
                            setMultipleChoiceBox(userSelected)
                            callback?.invoke(userSelected)
                        }
                    } else {
                        if (userSelected) {
                            userSelected = false
                            Util.addHaptic(buttonView)
                            setMultipleChoiceBox(userSelected)
                            callback?.invoke(userSelected)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * A null localized text leaves the previous text and description in place; a null image URL
     * hides the image view.
     */
    private fun setUI(choice: KmmChoice) {
        choice.localizedChoiceText?.let {
            textString = it
            binding.choiceText.text = it
            binding.mainContainer.contentDescription = it
        }
        choice.getLocalizedImageUrl()?.let { url ->
            binding.choiceImageView.visibility = View.VISIBLE
            binding.circularLoading.show()
            // The URL rewritten by KmmCommonUtil is used both for loading and for the ACTION_VIEW
            // intent that a tap on the image starts.
            val urlForNEXONMedia = KmmCommonUtil.safeURLForNEXONMedia(url)
            val uri = Uri.parse(urlForNEXONMedia)
            imageLoader.load(
                urlForNEXONMedia,
                binding.choiceImageView,
                onComplete = { hideLoadingIndicator() },
                onFailed = { hideLoadingIndicator() }
            )
            binding.choiceImageView.setOnClickListener {
                Util.addHaptic(it)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                ContextCompat.startActivity(context, intent, null)
            }
        } ?: run {
            binding.choiceImageView.visibility = View.GONE
        }
    }

    /**
     * Goes through Util.runOnMainThread so the spinner is hidden on the main thread, whichever
     * thread the loader calls back on.
     */
    private fun hideLoadingIndicator() {
        Util.runOnMainThread {
            binding.circularLoading.hide()
        }
    }

    /**
     * For rank or a null boxType, only the flag and the border change.
     */
    fun setMultipleChoiceBox(isSelected: Boolean) {
        userSelected = isSelected
        when (boxType) {
            BoxType.radioButton -> {
                binding.radioButton.visibility = View.VISIBLE
                binding.checkbox.visibility = View.GONE
                binding.radioButton.isChecked = isSelected
            }
            BoxType.checkBox -> {
                binding.checkbox.visibility = View.VISIBLE
                binding.radioButton.visibility = View.GONE
                binding.checkbox.isChecked = isSelected
            }
            else -> {}
        }
        setBorderColor()
    }

    /**
     * The rank badge turns primaryColor when selected and base3GrayColor otherwise; a null rank
     * keeps the current number text.
     */
    fun setRankChoiceBox(isSelected: Boolean, rank: Int?) {
        userSelected = isSelected
        binding.rankBoxLayout.visibility = View.VISIBLE
        setBorderColor()
        if (isSelected) {
            binding.rankBoxLayout.changeBGColorTo(context.resources.getColor(R.color.primaryColor))
        } else {
            binding.rankBoxLayout.changeBGColorTo(context.resources.getColor(R.color.base3GrayColor))
        }
        if (rank != null) {
            binding.rankNumber.text = rank.toString()
        }
    }

    /**
     * The border is primaryColor when selected and base2TextColor otherwise.
     */
    private fun setBorderColor() {
        if (userSelected) {
            binding.mainContainer.changeBorderColorTo(context.resources.getColor(R.color.primaryColor))
        } else {
            binding.mainContainer.changeBorderColorTo(context.resources.getColor(R.color.base2TextColor))
        }
    }

    /**
     * Each edit reports the text and sets selection by whether it is non-blank; for example, "  "
     * deselects. In rank mode nothing is redrawn, so the border keeps its old color while the user
     * types.
     */
    override fun afterTextChanged(s: Editable?) {
        val str = s.toString()
        textString = str
        lastTextCallback?.invoke(str)

        userSelected = str.isNotBlank()
        if (boxType != BoxType.rank) {
            setMultipleChoiceBox(userSelected)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
