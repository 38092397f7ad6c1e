/*
 * Binds terms items to checkbox rows in a RecyclerView. ListAdapter diffs each submitted list by
 * term ID and data class equality. Each holder copies the item's current checked, enabled and
 * description values into its views when it is bound. Links inside a description become tappable
 * because each row's text view gets a link movement method when the row is created.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.terms.viewmodel.NUIObservableTermsItem
import com.callalin.platform.ui.databinding.NuiGdprRecyclerItemBinding

internal class NUITermsAdapter :
    ListAdapter<NUIObservableTermsItem, NUITermsAdapter.NUITermsViewHolder>(diffUtil) {
    internal companion object {
        val diffUtil =
            object : DiffUtil.ItemCallback<NUIObservableTermsItem>() {
                override fun areItemsTheSame(
                    oldItem: NUIObservableTermsItem,
                    newItem: NUIObservableTermsItem,
                ): Boolean {
                    // Rows keep their identity by term ID. Content comparison uses data class
                    // equality, which covers only the constructor properties (termsData, the
                    // initial enabled state, titlePrefix), not checked, enabled or description.
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: NUIObservableTermsItem,
                    newItem: NUIObservableTermsItem,
                ): Boolean {
                    return oldItem == newItem
                }
            }
    }


    internal class NUITermsViewHolder(val binding: NuiGdprRecyclerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun updateView(termsData: NUIObservableTermsItem) {
            ToyLog.dd("updateView:$termsData")
            // The checkbox and description are also set directly from the item, so a rebind shows
            // the current mutable values even though the diff callback ignores them.
            binding.termsItem = termsData
            binding.checkBox.isChecked = termsData.checked
            binding.checkBox.isEnabled = termsData.enabled
            binding.description.text = termsData.description
        }
    }

    override fun onBindViewHolder(holder: NUITermsViewHolder, position: Int) {
        holder.updateView(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): NUITermsViewHolder {
        return NUITermsViewHolder(
            NuiGdprRecyclerItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ).apply {
                // Without LinkMovementMethod, the ClickableSpans in a GDPR description would draw
                // as links but not react to taps. It is set once per inflated row because every
                // row needs it.
                description.movementMethod = LinkMovementMethod.getInstance()
            }
        )
    }
}
