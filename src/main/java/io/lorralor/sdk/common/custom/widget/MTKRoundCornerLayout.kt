/*
 * A LinearLayout that draws itself as a rounded, bordered GradientDrawable, optionally wrapped in
 * a ripple, and can host a centered loading ProgressBar. The constructor reads the style
 * attributes into the public fields and then calls applyStyle, which rebuilds the whole background
 * from those fields. changeBGColorTo and changeBorderColorTo update one field and run applyStyle
 * again. When attrs is null nothing is read and no background is built until one of the change
 * methods runs.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.common.R

/**
 * @hasRipple: 해당 뷰의 클릭 피드백이 ripple 및 haptic으로 동작하는지 여부를 결정함
 * @hasLoading: 해당 뷰가 처리될 때 로딩 인디케이터가 나타나야 하는지 여부를 결정함
 * @onlyTopRound: 해당 뷰가 지정된 코너 반경 중 아래 쪽은 0으로 한 채로 그려야 하는지 여부를 결정함
 */
open class MTKRoundCornerLayout: LinearLayout {
    var hasRipple = false
    var hasLoading = false
    var onlyTopRound = false
    var backgroundColor: Int? = null
    var borderWidth = 0f
    var borderColor: Int? = null
    var cornerR = 0f
    var progressBar: ProgressBar? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.RoundedLayout, 0, 0)
            hasRipple = array.getBoolean(R.styleable.RoundedLayout_mtkHasRipple, false)
            hasLoading = array.getBoolean(R.styleable.RoundedLayout_mtkHasLoading, false)
            onlyTopRound = array.getBoolean(R.styleable.RoundedLayout_mtkOnlyTopRound, false)
            backgroundColor = array.getColor(R.styleable.RoundedLayout_mtkBackgroundColor, context.getColor(R.color.mtkColorPrimaryWhite))
            borderWidth = array.getFloat(R.styleable.RoundedLayout_mtkBorderWidth, 0f)
            borderColor = array.getColor(R.styleable.RoundedLayout_mtkBorderColor, context.getColor(R.color.mtk_default_border_color))
            // mtkCornerRadius is read as a dimension resource id. Its pixel value is used as is.
            // For example, 8dp at density 2 gives getDimension 16, so 16px.
            val resourceId = array.getResourceId(R.styleable.RoundedLayout_mtkCornerRadius, R.dimen.mtk_default_r)
            cornerR = resources.getDimension(resourceId)

            array.recycle()
            applyStyle(borderColor!!, borderWidth)
        }
    }

    /**
     * Each call replaces the background with a newly built drawable. The progress bar is created
     * only once and added only while it has no parent, so repeated calls restyle the same child
     * instead of stacking new ones.
     */
    private fun applyStyle(borderColor: Int, borderWidth: Float) {
        val colorStateList = ColorStateList.valueOf(context.getColor(R.color.mtk_generic_ripple_color))
        val bg = GradientDrawable()
        // setStroke takes whole pixels, so the float width is truncated, for example 1.5 becomes a
        // 1px border.
        bg.setStroke(borderWidth.toInt(), borderColor)
        if (backgroundColor != null)
            bg.setColor(backgroundColor!!)
        if(onlyTopRound)
            // cornerRadii holds x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the four leading values round the top corners and the zeros keep the bottom
            // corners square.
            bg.cornerRadii = floatArrayOf(cornerR, cornerR, cornerR, cornerR, 0f, 0f, 0f, 0f)
        else
            bg.cornerRadius = cornerR

        if(hasRipple) {
            background = RippleDrawable(colorStateList, bg, null)
            isHapticFeedbackEnabled = true
        }
        else
            background = bg

        if(hasLoading) {
            if (progressBar == null)
                progressBar = ProgressBar(context)
            val progressSize = ViewUtils.dpToPx(context, 24f).toInt()
            val layoutParams = LayoutParams(progressSize, progressSize)
            layoutParams.gravity = Gravity.CENTER
            // The spinner is tinted black only when the background equals the primary white color,
            // and yellow for any other color or a null background.
            if(backgroundColor == null || backgroundColor != context.getColor(R.color.mtkColorPrimaryWhite))
                progressBar?.indeterminateTintList =
                    ColorStateList.valueOf(context.getColor(R.color.mtkColorPrimaryYellow))
            else
                progressBar?.indeterminateTintList =
                    ColorStateList.valueOf(context.getColor(R.color.mtkColorPrimaryBlack))
            progressBar?.layoutParams = layoutParams
            // The spinner is added hidden, and this class only ever sets it to GONE, so a caller
            // has to make progressBar visible to show it.
            progressBar?.visibility = View.GONE
            if (progressBar?.parent == null)
                addView(progressBar)
        }
    }

    fun changeBGColorTo(color: Int) {
        backgroundColor = color
        // Falls back to the default border color when borderColor is null, as it is when the
        // constructor got no attrs.
        applyStyle(borderColor ?: context.getColor(R.color.mtk_default_border_color), borderWidth)
    }

    fun changeBorderColorTo(color: Int) {
        borderColor = color
        applyStyle(borderColor!!, borderWidth)
    }

    /** The loading spinner (hasLoading) is hidden. */
    fun hideLoadingIndicator() {
        progressBar?.visibility = View.GONE
    }


}
