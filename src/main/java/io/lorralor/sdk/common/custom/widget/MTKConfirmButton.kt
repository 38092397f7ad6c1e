/*
 * A button wrapper that replaces its label with a progress bar while work runs and restores the
 * label afterwards. The public calls post their work to the main looper, so show, hide and enable
 * requests run in the order they were posted. text holds the label to restore. disabledByProgress
 * records whether showProgress itself disabled the button, so hideProgress re-enables only a
 * button it disabled.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import io.lorralor.sdk.common.R.color as ColorRes
import io.lorralor.sdk.common.R.id as IdRes
import io.lorralor.sdk.common.R.layout as LayoutRes
import io.lorralor.sdk.common.R.string as StringRes2
import io.lorralor.sdk.common.R.styleable as StyleableRes

class MTKConfirmButton(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    private var button: Button? = null
    private var text: CharSequence? = ""
    private var progressBar: ProgressBar? = null
    private var disabledByProgress = false

    init {
        inflate(context, LayoutRes.mtk_confirm_button, this)
        button = findViewById(IdRes.button)
        progressBar = findViewById(IdRes.progress_bar)
        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, StyleableRes.MTKConfirmButton, 0, 0)

            // The attribute is read as a resource id, with confirm_button_text as the fallback id
            // when it is absent.
            val text = resources.getText(a.getResourceId(StyleableRes.MTKConfirmButton_text, StringRes2.confirm_button_text))
            button?.text = text
            this.text = text

            a.recycle()
        }
    }

    /**
     * Registering the listener on both the layout and the inner button lets taps on either one
     * reach the same listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        button?.setOnClickListener(l)
    }

    private fun showProgress() {
        // This guard stops a second call from saving the already blanked label over the real one.
        if (progressBar?.visibility == VISIBLE) return

        progressBar?.visibility = VISIBLE
        text = button?.text
        button?.text = ""

        button ?: return

        if (!button!!.isEnabled) return
        button!!.isEnabled = false
        disabledByProgress = true
    }

    private fun hideProgress() {
        if (progressBar?.visibility == GONE) return
        progressBar?.visibility = GONE
        button?.text = text

        button ?: return

        // A button that was already disabled when progress started stays disabled here.
        if (!disabledByProgress) return
        disabledByProgress = false
        if (button!!.isEnabled) return
        button!!.isEnabled = true
    }

    private fun applyEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        button?.isEnabled = enabled
        button?.setTextColor(context.getColor(if (enabled) ColorRes.button_text else ColorRes.text_secondary))
    }

    fun setTextColor(color: Int) {
        button?.setTextColor(color)
    }

    fun setText(str: String) {
        text = str
        button?.text = str
    }

    fun postShowProgress() {
        // While the layout is GONE, progress requests are dropped rather than queued.
        if (visibility == GONE) return

        Handler(Looper.getMainLooper()).post {
            showProgress()
        }
    }

    fun postHideProgress() {
        if (visibility == GONE) return

        Handler(Looper.getMainLooper()).post {
            hideProgress()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        Handler(Looper.getMainLooper()).post {
            applyEnabled(enabled)
        }
    }
}
