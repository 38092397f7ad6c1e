/*
 * Draws grid lines over the children of a RecyclerView that uses a GridLayoutManager. Each cell
 * draws its right and bottom edges, and only first-column and first-row cells draw their left and
 * top edges. This way, edges shared by neighbouring cells are drawn once. Lines go around each
 * child's outer margins, and a new Paint is built on every draw pass.
 */
package com.callalin.platform.ui.plate.view

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NUIPlateDecoration(private val border: Border) : RecyclerView.ItemDecoration() {

    data class Border(
        @ColorInt val color: Int,
        @Px val thickness: Float
    )

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        // Only apply border if it's a grid
        val layoutManager = parent.layoutManager
        /**
         * Any other layout manager gets no lines at all.
         */
        if (layoutManager is GridLayoutManager) {
            val spanCount = layoutManager.spanCount
            val brush = Paint().apply {
                color = border.color
                strokeWidth = border.thickness
                style = Paint.Style.STROKE
            }

            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                // The cast expects every child to carry RecyclerView.LayoutParams.
                val params = child.layoutParams as RecyclerView.LayoutParams

                // Adding the margins puts the lines at the outer edge of each cell's margin box
                // rather than on the view's own bounds.
                val left = (child.left - params.leftMargin).toFloat()
                val right = (child.right + params.rightMargin).toFloat()
                val top = (child.top - params.topMargin).toFloat()
                val bottom = (child.bottom + params.bottomMargin).toFloat()

                val position = parent.getChildAdapterPosition(child)
                // This assumes every item fills exactly one span: with spanCount 3, position 4
                // gives column 1 and row 1, so only its right and bottom edges are drawn.
                val column = position % spanCount
                val row = position / spanCount

                // left and top edges only on the first column and row to avoid double drawing
                if (column == 0) {
                    canvas.drawLine(left, top, left, bottom, brush)
                }
                if (row == 0) {
                    canvas.drawLine(left, top, right, top, brush)
                }

                // Every child draws these two edges, which also serve as the left and top edges of
                // its right and lower neighbours.
                canvas.drawLine(right, top, right, bottom, brush)
                canvas.drawLine(left, bottom, right, bottom, brush)
            }
        }
    }
}
