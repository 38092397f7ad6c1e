/*
 * A ConstraintLayout that inflates a layout holding an ImageButton and a ProgressBar, then
 * forwards its enabled state and click listener to the inner button. The icon comes from the
 * mtkIcon attribute and falls back to ic_question_white when that is missing.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import io.lorralor.sdk.common.R

class MTKRoundImageButton: ConstraintLayout {
    var button: ImageButton? = null
    var progressBar: ProgressBar? = null
    var src: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.custom_view_round_image_button, this)
        button = findViewById(R.id.button)
        progressBar = findViewById(R.id.progressBar)
        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.MTKRoundImageButton, 0, 0)
            src = array.getDrawable(R.styleable.MTKRoundImageButton_mtkIcon) ?: ContextCompat.getDrawable(context, R.drawable.ic_question_white)
            button?.setImageDrawable(src)
            array.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The inner button's enabled state is set in a task posted to the main looper, so it
        // changes after this call returns rather than at once.
        Handler(Looper.getMainLooper()).post {
            button?.isEnabled = enabled
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        button?.setOnClickListener(l)
    }
}
