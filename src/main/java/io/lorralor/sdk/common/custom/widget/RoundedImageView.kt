/*
 * An ImageView with rounded corners of a configurable radius, clipped in two ways: through a
 * rounded-rectangle outline provider, and by clipping the canvas to a rounded path in onDraw. The
 * radius starts from the mtkCornerRadius dimension and can be changed with setCornerRadius. The
 * setter ignores an unchanged value and otherwise reinstalls the outline provider.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import io.lorralor.sdk.common.R

@Suppress("UNUSED")
class RoundedImageView(context: Context, attrs: AttributeSet?): AppCompatImageView(context, attrs) {
    private val path = Path()
    private val rect = RectF()
    private var radius: Float = 0f
        set(value) {
            if(field == value)
                return
            field = value
            setupOutline()
        }

    init {
        setupOutline()
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0)
        val defaultRadius = array.getDimension(R.styleable.RoundedImageView_mtkCornerRadius, 0f)
        array.recycle()
        // Assigning through the setter here runs setupOutline again, unless the attribute gave 0,
        // which equals the initial value and returns early.
        radius = defaultRadius
    }

    private fun setupOutline() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(0, 0, view!!.width, view.height, radius)
            }
        }
        clipToOutline = true
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // The path is rebuilt on every draw from the current width and height, so the clip follows
        // size changes without extra bookkeeping.
        rect[0.toFloat(), 0.toFloat(), this.width.toFloat()] = this.height.toFloat()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    fun getCornerRadius(): Float {
        return radius
    }

    fun setCornerRadius(radius: Float) {
        this.radius = radius
    }
}
