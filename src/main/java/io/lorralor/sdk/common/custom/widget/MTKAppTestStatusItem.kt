/*
 * A status row that inflates a title and a detail text into this LinearLayout and exposes them as
 * properties that read and write the bound TextViews directly. The init block inflates first. It
 * then applies the XML attributes through those same setters, and uses fixed defaults when an
 * attribute is absent.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.databinding.MtkStatusItemBinding as StatusItemBinding
import io.lorralor.sdk.common.R.color as ColorRes
import io.lorralor.sdk.common.R.styleable as StyleableRes

class MTKAppTestStatusItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    private val binding: StatusItemBinding

    var title: String
        get() = binding.titleText.text.toString()
        set(value) {
            binding.titleText.text = value
        }

    var detail: String
        get() = binding.detailText.text.toString()
        set(value) {
            binding.detailText.text = value
        }

    var detailColor: Int
        get() = binding.detailText.currentTextColor
        set(value) {
            binding.detailText.setTextColor(value)
        }

    init {
        // Inflation must come before the attribute block, because every property setter
        // dereferences binding.
        binding = StatusItemBinding.inflate(LayoutInflater.from(context), this, true)
        val styledAttributes = context.obtainStyledAttributes(attrs, StyleableRes.MTKAppTestStatusItem)
        try {
            title = styledAttributes.getString(StyleableRes.MTKAppTestStatusItem_title) ?: "Completed"
            detail = styledAttributes.getString(StyleableRes.MTKAppTestStatusItem_detail) ?: "10 minutes"
            detailColor = styledAttributes.getColor(StyleableRes.MTKAppTestStatusItem_detailColor, ContextCompat.getColor(context, ColorRes.status_detail))
        } finally {
            // Recycling in finally releases the TypedArray even when one of the lookups throws.
            styledAttributes.recycle()
        }
    }
}
