/*
 * Shows a list of plain text lines in a RecyclerView, one inflated header row per CharSequence,
 * and ListAdapter diffs each submitted list against the previous one using the callback below.
 */
package com.callalin.platform.ui.auth.terms.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.databinding.NuiSimpleListHeaderItemBinding

internal class NUISimpleListHeaderAdapter :
    ListAdapter<CharSequence, NUISimpleListHeaderAdapter.NUISimpleHeaderViewHolder>(diffUtil) {
    internal companion object {
        val diffUtil = object : DiffUtil.ItemCallback<CharSequence>() {
            override fun areItemsTheSame(oldItem: CharSequence, newItem: CharSequence): Boolean {
                // Items match only when they are the same object, so an equal text built as a new
                // instance counts as a removed row plus an inserted one rather than an unchanged
                // row.
                return oldItem === newItem
            }

            override fun areContentsTheSame(oldItem: CharSequence, newItem: CharSequence): Boolean {
                return oldItem == newItem
            }
        }
    }


    internal class NUISimpleHeaderViewHolder(val binding: NuiSimpleListHeaderItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun updateView(text: CharSequence) {
            ToyLog.dd("updateView:$text")
            binding.description.text = text
        }
    }

    override fun onBindViewHolder(holder: NUISimpleHeaderViewHolder, position: Int) {
        holder.updateView(getItem(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NUISimpleHeaderViewHolder {
        // The row is inflated without attaching it to the parent, because RecyclerView adds row
        // views to itself.
        return NUISimpleHeaderViewHolder(
            NuiSimpleListHeaderItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }
}
