package com.callalin.platform.ui.auth.terms.viewmodel

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.ui.BR
import java.util.concurrent.ConcurrentLinkedDeque

internal data class NUIObservableTermsItem(
    private val termsData: NXToyTerm,
    var enabled: ObservableBoolean = ObservableBoolean(true),
    private val titlePrefix: String,
) : BaseObservable(),
    NUIOnCheckedChangeListener {
    private data class LinkInfo(
        val startIndex: Int,
        val replacedText: String,
        val link: String,
    )

    /**
     * trim drops the leading space when titlePrefix is blank.
     */
    private var title: String = "$titlePrefix ${termsData.title}".trim()
    private val linkInfoList: MutableList<LinkInfo> = arrayListOf()

    interface NUITermsItemClickListener {
        fun onClickTerms(termsID: Int) {
        }

        fun onClickSpannableText(link: String) {
        }
    }

    var termsItemClickListener: NUITermsItemClickListener? = null

    val id: Int = termsData.termID
    val parentTermsID: Int = termsData.pTermsID
    val optional: Int = termsData.optional

    val types: List<String> = termsData.type
    val description = ObservableField<CharSequence>()

    /**
     * Lazy, so the title is built only after initRichTitle has rewritten title and filled
     * linkInfoList. Only GDPR items ever read these.
     */
    private val richContentEnableStatusDescription by lazy {
        createSpannableTitle(true)
    }

    /**
     * The disabled variant has no clickable spans, so links do nothing while the item is disabled.
     */
    private val richContentDisableStatusDescription by lazy {
        createSpannableTitle(false)
    }

    private fun createClickableSpan(clickAction: (View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(view: View) {
                clickAction(view)
            }

            override fun updateDrawState(textPaint: TextPaint) {
                textPaint.isUnderlineText = true
                val color = runCatching { Color.parseColor("#0A74FF") }.getOrDefault(Color.BLUE)
                textPaint.color = color
            }
        }
    }

    private fun createSpannableTitle(isEnabledStyle: Boolean): SpannableString {
        val spannableString = SpannableString(title)
        if (isEnabledStyle) {
            linkInfoList.forEach { linkInfo ->
                val spannableTextLeftOffset =
                    linkInfo.startIndex + linkInfo.replacedText.length
                spannableString.setSpan(
                    createClickableSpan {
                        termsItemClickListener?.onClickSpannableText(linkInfo.link)
                    },
                    linkInfo.startIndex,
                    spannableTextLeftOffset,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
        }
        return spannableString
    }

    private fun initRichTitle() {
        val richContentList =
            termsData.titleReplacements?.map {
                it.copy()
            }.orEmpty().map {
                it.target = "#{${it.target}}"
                it
            }.sortedBy {
                title.indexOf(it.target)
            }
        richContentList.forEach { richContent ->
            val targetIndex = title.indexOf(richContent.target)
            if (targetIndex == -1) return@forEach
            title = title.replace(richContent.target, richContent.replacement)
            val linkInfo =
                LinkInfo(
                    startIndex = targetIndex,
                    replacedText = richContent.replacement,
                    link = richContent.link,
                )
            linkInfoList.add(linkInfo)
        }
    }

    /**
     * Concurrent deque: listeners can be added or cleared while notifyStatusChanged iterates,
     * without ConcurrentModificationException.
     */
    private val observerList: ConcurrentLinkedDeque<NUIOnCheckedChangeListener> by lazy {
        ConcurrentLinkedDeque()
    }

    private fun notifyStatusChanged() {
        observerList.forEach {
            it.onCheckedChanged(
                item = this,
                isChecked = checked,
            )
        }
    }

    private fun updateRichContent() {
        description.set(
            if (enabled.get()) richContentEnableStatusDescription else richContentDisableStatusDescription,
        )
    }

    fun addCheckedChangeListener(
        listener: NUIOnCheckedChangeListener,
        priority: NUIOnCheckedChangeListener.Priority,
    ) {
        when (priority) {
            // HIGH listeners run before LOW ones. Among HIGH, the most recently added runs first.
            NUIOnCheckedChangeListener.Priority.HIGH -> observerList.addFirst(listener)
            NUIOnCheckedChangeListener.Priority.LOW -> observerList.addLast(listener)
        }
    }

    private var checked = false

    init {
        when (termsData.exposureType) {
            NXToyTerm.ExposureType.NORMAL -> {
                description.set(title)
            }

            NXToyTerm.ExposureType.GDPR -> {
                initRichTitle()
                updateRichContent()
            }
        }
    }

    @Bindable
    fun getChecked(): Boolean{
        return checked
    }

    override fun onCheckedChanged(
        item: NUIObservableTermsItem,
        isChecked: Boolean,
    ) {
        // notify child checked status changed
        if (this.parentTermsID == item.id) {
            // Unchecking the parent unchecks and disables this child. Checking it only re-enables
            // the child and leaves it unchecked.
            if (!isChecked) {
                setChecked(isChecked)
            }
            enabled.set(isChecked)
            // NORMAL items hold a plain description with no enabled or disabled variant.
            if (termsData.exposureType == NXToyTerm.ExposureType.GDPR) {
                updateRichContent()
            }
        }
    }

    fun onCleared() {
        observerList.clear()
        termsItemClickListener = null
    }

    fun setChecked(isChecked: Boolean){
        // Returning on no change stops repeated notifications, including listener chains that call
        // back into setChecked.
        if(isChecked == this.checked){
            return
        }
        val agree =
            when (isChecked) {
                true -> 1
                false -> 2
            }
        // termsData and checked are updated before listeners run, so they observe the new state.
        // BR.checked refreshes bindings to getChecked.
        this.termsData.isAgree = agree
        this.checked = isChecked
        notifyStatusChanged()
        notifyPropertyChanged(BR.checked)
    }
}
