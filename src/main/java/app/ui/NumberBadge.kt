/*
 * A round-corner layout that inflates its badge binding into itself and shows a number on a
 * square, colored background.
 */
package app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorInt
import databinding.NumberBadgeBinding
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout

class NumberBadge(
        context: Context, attrs: AttributeSet?)
    : MTKRoundCornerLayout(context, attrs) {

    val binding: NumberBadgeBinding = NumberBadgeBinding.inflate(LayoutInflater.from(context), this, true)

    var textView: TextView = binding.numLabel
    var bg: MTKRoundCornerLayout = binding.bgLayout

    /**
     * Sizes the badge first, then applies the background color and text.
     */
    fun bind(size: Int, @ColorInt color: Int, num: String) {
        setWidth(size)
        bg.updateBackgroundColor(color)
        textView.text = num
    }

    /**
     * Sets width and height to the same argument, keeping the badge square, then reassigns
     * layoutParams so the change triggers a new layout.
     */
    fun setWidth(height: Int) {
        val layoutParams = binding.root.layoutParams
        layoutParams.height = height
        layoutParams.width = height
        binding.root.layoutParams = layoutParams
    }
}
