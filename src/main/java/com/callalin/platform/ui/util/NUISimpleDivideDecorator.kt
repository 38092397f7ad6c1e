/*
 * Draws a divider drawable below the visible RecyclerView children. Each divider spans the list's
 * width inside its horizontal padding, and the divider under the last child can be left out.
 */
package com.callalin.platform.ui.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("UseCompatLoadingForDrawables")
class NUISimpleDivideDecorator(
    val context: Context,
    private val dividerResourceId: Int,
    private val useLastDivider: Boolean = true
) : RecyclerView.ItemDecoration() {
    /**
     * The drawable is loaded on the first draw, and if the resource gives no drawable, nothing is
     * drawn.
     */
    private val mDivider by lazy { ContextCompat.getDrawable(context, dividerResourceId) }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        mDivider?.let { divideDrawable ->
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            // 마지막 divider 를 사용하지 않는 경우, 마지막 아이템 아래에는 그리지 않는다.
            val useLastDivider = if (useLastDivider) 1 else 2
            // The loop bound is inclusive. With 5 children it runs 0..4 when the last divider is
            // used, or 0..3 when it is not, and with no children the range is empty.
            val childCount = parent.childCount - useLastDivider

            for (i in 0..childCount) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // Each divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + divideDrawable.intrinsicHeight

                divideDrawable.setBounds(left, top, right, bottom)
                divideDrawable.draw(canvas)
            }
        }
    }
}
