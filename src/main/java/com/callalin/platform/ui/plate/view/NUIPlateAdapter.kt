/*
 * Shows recipes in a RecyclerView list, each as an icon and a title, and reports which recipe was
 * tapped. New lists passed to the ListAdapter are diffed with DiffCallback, so only changed rows
 * are rebound. onCreateViewHolder gives each holder the adapter's onClick. Each holder registers
 * its click listener once and reports whatever recipe bind last stored.
 */
package com.callalin.platform.ui.plate.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.databinding.NuiBasePlateRecipeItemBinding
import com.callalin.platform.ui.plate.model.NUIRecipe

class NUIPlateAdapter(private val onClick: (NUIRecipe) -> Unit) :
    ListAdapter<NUIRecipe, NUIPlateAdapter.PlateViewHolder>(DiffCallback()) {

    override fun onBindViewHolder(holder: PlateViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlateViewHolder {
        val binding = NuiBasePlateRecipeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlateViewHolder(binding, onClick)
    }

    class PlateViewHolder(
        private val binding: NuiBasePlateRecipeItemBinding, private val onClick: (NUIRecipe) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This is set only in bind, so a click that arrives before the first bind would throw
         * UninitializedPropertyAccessException.
         */
        private lateinit var recipe: NUIRecipe

        /**
         * The listener reads recipe when the click happens, so a recycled holder reports the
         * recipe it currently shows and not the one it was created for.
         */
        init {
            binding.root.setOnSwallowClickListener {
                onClick(recipe)
            }
        }

        fun bind(recipe: NUIRecipe) {
            this.recipe = recipe
            binding.icon.setImageResource(recipe.icon)
            binding.title.setText(recipe.title)
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<NUIRecipe>() {
        override fun areItemsTheSame(oldItem: NUIRecipe, newItem: NUIRecipe): Boolean {
            // Items with the same id count as the same row, so a row whose other fields change is
            // updated in place rather than removed and inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: NUIRecipe, newItem: NUIRecipe): Boolean {
            // Uses NUIRecipe's equals, so a row is rebound only when equals reports a change.
            return oldItem == newItem
        }
    }
}
