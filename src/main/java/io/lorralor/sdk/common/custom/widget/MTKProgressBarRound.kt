/*
 * A ProgressBar that picks its indeterminate spinner drawable from two attributes read in the
 * constructor: size and videoPurpose. updateDrawable chooses between two spiral animation families
 * depending on the value of ViewUtils.getTag(). Within either family, size 1 selects a white or
 * black variant by videoPurpose, and any other size uses the plain spiral. Setting size or
 * videoPurpose later changes nothing until updateDrawable is called again.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.common.R

class MTKProgressBarRound : ProgressBar {
    var size: Int? = null
    var videoPurpose: Boolean = false

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.MTKCircleProgressBar, 0, 0)
        try {
            // A missing mtkSize reads as 0, which updateDrawable handles the same as any size
            // other than 1.
            size = array.getInteger(R.styleable.MTKCircleProgressBar_mtkSize, 0)
            videoPurpose = array.getBoolean(R.styleable.MTKCircleProgressBar_mtkVideoPurpose, false)
            updateDrawable()
        } finally {
            array.recycle()
        }
    }

    fun updateDrawable() {
        indeterminateDrawable = if (ViewUtils.getTag() == "nexon")
            when (size) {
                0 -> resources.getDrawable(R.drawable.anim_loading_spiral_4, context.theme)
                1 -> resources.getDrawable(if(videoPurpose) R.drawable.anim_loading_spiral_4_white else R.drawable.anim_loading_spiral_4_black, context.theme)
                else -> resources.getDrawable(R.drawable.anim_loading_spiral_4, context.theme)
            }
        else when(size) {
                0 -> resources.getDrawable(R.drawable.anim_loading_spiral_3, context.theme)
                1 -> resources.getDrawable(if(videoPurpose) R.drawable.anim_loading_spiral_3_white else R.drawable.anim_loading_spiral_3_black, context.theme)
                else -> resources.getDrawable(R.drawable.anim_loading_spiral_3, context.theme)
            }
    }

    companion object
}
