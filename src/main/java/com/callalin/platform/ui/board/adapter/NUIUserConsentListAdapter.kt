/*
 * Shows a list of user consent entries in a RecyclerView, each drawn through a data-bound item
 * layout. onBindViewHolder hands the entry at a position to the holder, which resets its views and
 * then hides or sets up the switch and link according to the entry's button type. A click on the
 * link passes the entry's URL to openExternalLinkCallback. A click on the switch passes the
 * placement code, the switch's new checked state and the entry's list index to
 * setDataConsentStateCallback.
 */
package com.callalin.platform.ui.board.adapter

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.platform.ui.board.NUIUserConsentListDialog
import com.callalin.platform.ui.databinding.NuiUserConsentListViewItemBinding

class NUIUserConsentListAdapter(
    val items: List<NUIUserConsentListDialog.UserConsentInfo>,
    val openExternalLinkCallback: (String) -> Unit,
    val setDataConsentStateCallback: (String, Boolean, Int) -> Unit
) : RecyclerView.Adapter<NUIUserConsentListAdapter.ConsentItemViewHolderBase>() {

    companion object {
        const val BUTTON_TYPE_NONE = "NONE"
        const val BUTTON_TYPE_SWITCH = "TOGGLE_SWITCH_BUTTON"
        const val BUTTON_TYPE_LINK = "EXTERNAL_LINK_BUTTON"
    }

    inner class ConsentItemViewHolderBase(var binding: NuiUserConsentListViewItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Assigned on each bind, so the click listener reads the entry this recycled holder
         * currently shows.
         */
        lateinit var item: NUIUserConsentListDialog.UserConsentInfo

        /**
         * The single listener given to the binding tells the two controls apart by comparing the
         * clicked view, and clicks on any other view are ignored.
         */
        init {
            binding.setOnClickListener { view ->
                when (view) {
                    binding.tvExternalLink -> openExternalLinkCallback(item.buttonUrl)
                    // indexOf matches by equality, so when two entries are equal the index of the
                    // first one is reported.
                    binding.switchUserAgreement -> setDataConsentStateCallback(
                        item.placementCode,
                        binding.switchUserAgreement.isChecked,
                        items.indexOf(item)
                    )
                }
            }
        }

        fun bind(item: NUIUserConsentListDialog.UserConsentInfo) {
            this.item = item

            // Recycled holders keep the previous entry's visibility and margins, so every view is
            // made visible and the 16dp margins are restored before this entry is applied.
            initView()
            binding.userConsentInfo = item

            // With an empty description, the subtitle's top and bottom margins grow from 16dp to
            // 18dp.
            if (item.description.isEmpty()) {
                binding.tvDescription.visibility = View.GONE

                (binding.subTitleView.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topMargin = 18f.dpToPx().toInt()
                    bottomMargin = 18f.dpToPx().toInt()
                    binding.subTitleView.layoutParams = this
                }
            }

            // A button type that matches none of the three constants leaves both controls visible,
            // as initView set them.
            when (item.buttonType) {
                BUTTON_TYPE_NONE -> {
                    binding.switchUserAgreement.visibility = View.GONE
                    binding.tvExternalLink.visibility = View.GONE
                }

                BUTTON_TYPE_SWITCH -> {
                    binding.tvExternalLink.visibility = View.GONE

                    // The switch is disabled while agreement equals the Unknown status value, and
                    // it shows as checked only when agreement equals Agree.
                    binding.isSwitchEnabled =
                        item.agreement != NXPUserConsentAgreementStatus.Unknown.value
                    binding.isUserAgreement =
                        item.agreement == NXPUserConsentAgreementStatus.Agree.value
                }

                BUTTON_TYPE_LINK -> {
                    binding.switchUserAgreement.visibility = View.GONE

                    val linkTitle = SpannableString(item.buttonName)
                    // The underline covers the whole button name, from index 0 to its length.
                    linkTitle.setSpan(UnderlineSpan(), 0, item.buttonName.length, 0)
                    binding.linkTitle = linkTitle
                }
            }
        }

        private fun initView() {
            binding.switchUserAgreement.visibility = View.VISIBLE
            binding.tvExternalLink.visibility = View.VISIBLE
            binding.tvDescription.visibility = View.VISIBLE

            (binding.subTitleView.layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = 16f.dpToPx().toInt()
                bottomMargin = 16f.dpToPx().toInt()
                binding.subTitleView.layoutParams = this
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConsentItemViewHolderBase {
        val binding = NuiUserConsentListViewItemBinding
            .inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

        return ConsentItemViewHolderBase(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ConsentItemViewHolderBase, position: Int) {
        holder.bind(items[position])
    }
}
