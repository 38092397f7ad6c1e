/*
 * Wraps one term as an observable checkbox item. For GDPR exposure, each #{target} placeholder in
 * the title is replaced by its replacement text and marked with a clickable link span; other
 * exposure types show the plain title. Changing checked writes an agree code into the term, then
 * notifies checked-change listeners (HIGH before LOW) and then propertyChanged. An item also
 * listens to other items: when its parent term changes, it follows the parent's enabled state and
 * is unchecked when the parent is unchecked. Kotlin runs initializers in declaration order, so
 * init must stay below title, linkInfoList and description.
 */
package com.callalin.platform.ui.auth.terms.viewmodel

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.callalin.core.session.model.NXToyTerm
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.properties.Delegates

internal data class NUIObservableTermsItem(
    private val termsData: NXToyTerm,
    private val initiallyEnabled: Boolean = true,
    private val titlePrefix: String,
) : NUIOnCheckedChangeListener {
    private data class LinkInfo(
        val startIndex: Int,
        val replacedText: String,
        val link: String,
    )

    /**
     * trim drops the leading space when the prefix is empty, so prefix "" and title "Terms" give
     * "Terms".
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

    /**
     * Told after checked, enabled or description changed, so the row that shows this item can redraw.
     */
    var propertyChanged: ((NUIObservableTermsItem) -> Unit)? = null

    /**
     * Delegates.observable calls back on every assignment, even when the value is unchanged.
     */
    var enabled: Boolean by Delegates.observable(initiallyEnabled) { _, _, _ -> propertyChanged?.invoke(this) }

    val id: Int = termsData.termID
    val parentTermsID: Int = termsData.pTermsID
    val optional: Int = termsData.optional

    val types: List<String> = termsData.type
    var description: CharSequence? by Delegates.observable(null) { _, _, _ -> propertyChanged?.invoke(this) }
        private set

    /**
     * Each variant is built once, on first use, after initRichTitle has rewritten title. The
     * disabled variant carries no spans, so its links cannot be tapped.
     */
    private val richContentEnableStatusDescription by lazy {
        createSpannableTitle(true)
    }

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
                // If the colour string fails to parse, Color.BLUE is used instead.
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
        // The placeholders are rewritten on copies. Sorting by position in the title handles them
        // left to right, so each recorded start stays valid: in "Read #{a} and #{b}" with
        // a→"terms", a gets start 5, and #{b} is then found at 15 in the updated title.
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
            // A placeholder that is not in the title sorts first with index -1 and is skipped
            // here.
            if (targetIndex == -1) return@forEach
            // replace swaps every occurrence of the placeholder, while only the position of the
            // first one is recorded for a link.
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
     * The deque allows inserting at either end. Its weakly consistent iteration does not throw if
     * listeners change while notifications run.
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
        description =
            if (enabled) richContentEnableStatusDescription else richContentDisableStatusDescription
    }

    fun addCheckedChangeListener(
        listener: NUIOnCheckedChangeListener,
        priority: NUIOnCheckedChangeListener.Priority,
    ) {
        // HIGH listeners go to the front and are notified before any LOW ones.
        when (priority) {
            NUIOnCheckedChangeListener.Priority.HIGH -> observerList.addFirst(listener)
            NUIOnCheckedChangeListener.Priority.LOW -> observerList.addLast(listener)
        }
    }

    init {
        when (termsData.exposureType) {
            NXToyTerm.ExposureType.NORMAL, null -> {
                description = title
            }

            NXToyTerm.ExposureType.GDPR -> {
                initRichTitle()
                updateRichContent()
            }
        }
    }

    /**
     * When the changed item is this item's parent, an unchecked parent unchecks and disables this
     * child. A checked parent only enables it and leaves it unchecked. GDPR items then swap
     * between the linked and the plain title.
     */
    override fun onCheckedChanged(
        item: NUIObservableTermsItem,
        isChecked: Boolean,
    ) {
        // notify child checked status changed
        if (this.parentTermsID == item.id) {
            if (!isChecked) {
                checked = isChecked
            }
            enabled = isChecked
            if (termsData.exposureType == NXToyTerm.ExposureType.GDPR) {
                updateRichContent()
            }
        }
    }

    /**
     * Drops every listener and callback, so this item no longer notifies anyone.
     */
    fun onCleared() {
        observerList.clear()
        termsItemClickListener = null
        propertyChanged = null
    }

    var checked = false
        set(isChecked) {
            if (isChecked == field) {
                return
            }
            val agree =
                when (isChecked) {
                    true -> 1
                    false -> 2
                }
            // termsData and checked are updated before listeners run, so they observe the new state.
            this.termsData.isAgree = agree
            field = isChecked
            notifyStatusChanged()
            propertyChanged?.invoke(this)
        }
}
