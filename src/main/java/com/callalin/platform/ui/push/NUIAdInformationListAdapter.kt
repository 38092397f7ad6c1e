/*
 * Shows a mutable list of NUIAdInformationItem rows in one shared row layout, each with a title,
 * an optional description and an on/off switch. The item's order value is also the RecyclerView
 * view type, and it decides how each row's switch area is drawn. Orders 1 to 4 show the switch and
 * pass its taps to the given ItemClickListener. Order 5 hides the switch, writes the state into
 * the title and marks a highlight phrase in the description. Any other order hides both the switch
 * and the arrow.
 */
package com.callalin.platform.ui.push

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUISimpleRecyclerItem
import com.callalin.platform.ui.util.NUILocaleManager

class NUIAdInformationListAdapter(
    var itemList: MutableList<NUIAdInformationItem>,
    val itemClickListener: ItemClickListener
) : RecyclerView.Adapter<NUIAdInformationListAdapter.NUIPushSettingsViewHolder>() {
    /**
     * Receives the tapped switch, which already shows its toggled state, and the item bound to
     * that row; the adapter itself never updates item.isChecked.
     */
    interface ItemClickListener {
        fun onClickItem(v: CompoundButton?, adInformationItem: NUIAdInformationItem)
    }

    override fun getItemCount(): Int = itemList.size

    /**
     * Using the order as the view type keeps a separate recycled pool for each kind, even though
     * every kind inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return item.adInformationViewOrder
    }

    override fun onBindViewHolder(holder: NUIPushSettingsViewHolder, position: Int) {
        holder.bind(itemList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIPushSettingsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.nui_simple_recycler_item, parent, false)
        return NUIPushSettingsViewHolder(view)
    }

    inner class NUIPushSettingsViewHolder(view: View) : NUISimpleRecyclerItem<NUIAdInformationItem>(view) {
        override fun bind(item: NUIAdInformationItem) {
            binding.root.isEnabled = item.isEnabled

            binding.title.text = item.title
            if (item.subTitle.isNotEmpty()) {
                binding.desc.text = item.subTitle
                binding.desc.visibility = View.VISIBLE
            } else {
                binding.desc.visibility = View.GONE
            }

            binding.onOffSwitch.isChecked = item.isChecked

            binding.onOffSwitch.isEnabled = item.isEnabled

            when (item.adInformationViewOrder) {
                NUIAdInformationItem.ITEM_ORDER_AD_PUSH -> {
                    setOnOffLayout(item)
                }
                NUIAdInformationItem.ITEM_ORDER_NIGHT_PUSH -> {
                    setOnOffLayout(item)
                }
                NUIAdInformationItem.ITEM_ORDER_PHONE_NUMBER_COLLECTION -> {
                    setOnOffLayout(item)
                }
                NUIAdInformationItem.ITEM_ORDER_EMAIL_COLLECTION -> {
                    setOnOffLayout(item)
                }
                NUIAdInformationItem.ITEM_ORDER_EXACT_ALARM -> {
                    binding.onOffSwitch.visibility = View.GONE
                    binding.rightArrowIcon.visibility = View.GONE
                    // For example, a title "Exact alarm" with isChecked true is shown as "Exact
                    // alarm (ON)".
                    val stateDesc = if (item.isChecked) "ON" else "OFF"
                    val highlightText = NUILocaleManager.getString(
                        binding.root.context.applicationContext,
                        R.string.npres_exact_alarm_permission_desc_highlight
                    )

                    val modifiedTitle =
                        SpannableStringBuilder(
                            item.title +
                                    " (" + stateDesc + ")"
                        )
                    val modifiedDesc =
                        SpannableStringBuilder(item.subTitle)

                    val underlineSpan = UnderlineSpan()
                    // Only the last case-insensitive match of the highlight phrase in the subtitle
                    // gets the underline and bold spans; a phrase of length 8 last found at index
                    // 20 is styled from 20 up to 28.
                    val lastHighlightIndex =
                        modifiedDesc.findLastIndexOfWord(highlightText)

                    modifiedDesc.setSpan(
                        underlineSpan,
                        lastHighlightIndex,
                        lastHighlightIndex + highlightText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    modifiedDesc.setSpan(
                        StyleSpan(Typeface.BOLD),
                        lastHighlightIndex,
                        lastHighlightIndex + highlightText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    // These replace the plain texts set at the top of bind, so the description
                    // keeps the visibility already chosen from whether the subtitle is empty.
                    binding.title.text = modifiedTitle
                    binding.desc.text = modifiedDesc
                }
                else -> {
                    binding.onOffSwitch.visibility = View.GONE
                    binding.rightArrowIcon.visibility = View.GONE
                }
            }
        }

        private fun setOnOffLayout(item: NUIAdInformationItem) {
            binding.onOffSwitch.visibility = View.VISIBLE
            // INVISIBLE keeps the arrow's space in the layout, while the other branches use GONE
            // and drop it.
            binding.rightArrowIcon.visibility = View.INVISIBLE
            // The lambda captures the item bound at this moment, so a recycled holder reports
            // whichever item it last bound.
            binding.onOffSwitch.setOnClickListener {
                itemClickListener.onClickItem(it as CompoundButton, item)
            }
        }
    }
}
