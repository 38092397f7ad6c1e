package com.callalin.platform.ui.auth.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing between the buttons of a grid: half a gap on each side of a cell, so neighbouring
 * cells are a whole gap apart.
 */
class NUIGridSpacingItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val halfGap = (4 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        outRect.top = halfGap
        outRect.bottom = halfGap
        if (spanCount > 1) {
            outRect.left = halfGap
            outRect.right = halfGap
        }
    }
}
