package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.lorralor.sdk.common.databinding.MtkRoundBulletBinding

/** A round badge with a short label (a grid's column number or row letter). */
class MTKRoundBullet(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val binding = MtkRoundBulletBinding.inflate(LayoutInflater.from(context), this, true)

    /** size in pixels, both ways; color fills the badge. */
    fun setBullet(size: Int, color: Int, text: String?) {
        binding.bgLayout.layoutParams = LayoutParams(size, size)
        binding.bgLayout.changeBGColorTo(color)
        binding.numLabel.text = text
    }
}
