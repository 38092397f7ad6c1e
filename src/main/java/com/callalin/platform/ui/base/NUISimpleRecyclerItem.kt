package com.callalin.platform.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.databinding.NuiSimpleRecyclerItemBinding

/**
 * A row of a simple list (layout nui_simple_recycler_item): subclasses fill its views from their item in bind.
 */
abstract class NUISimpleRecyclerItem<T>(view: View) : RecyclerView.ViewHolder(view) {
    protected val binding: NuiSimpleRecyclerItemBinding = NuiSimpleRecyclerItemBinding.bind(view)

    abstract fun bind(item: T)
}
