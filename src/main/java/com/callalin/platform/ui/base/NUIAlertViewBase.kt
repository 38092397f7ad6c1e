package com.callalin.platform.ui.base

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * The content of NUIAlertDialog: a title, a message and two buttons, looked up by id in the alert
 * layouts. A button with empty text is hidden, and the title is hidden while it is empty.
 */
open class NUIAlertViewBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView? get() = findViewById(R.id.alertTitle)
    private val messageView: TextView? get() = findViewById(R.id.alertMessage)
    private val positiveButton: Button? get() = findViewById(R.id.positiveButton)
    private val negativeButton: Button? get() = findViewById(R.id.negativeButton)

    open fun setTitle(title: String) {
        titleView?.text = title
        titleView?.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
    }

    open fun setMessage(message: String) {
        messageView?.text = message
    }

    open fun setSpannable(spannable: Spannable) {
        messageView?.text = spannable
    }

    open fun setPositiveButtonText(text: String) {
        positiveButton?.text = text
        positiveButton?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    open fun setNegativeButtonText(text: String) {
        negativeButton?.text = text
        negativeButton?.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }

    open fun setPositiveButtonClickListener(listener: View.OnClickListener) {
        positiveButton?.setOnClickListener(listener)
    }

    open fun setNegativeButtonClickListener(listener: View.OnClickListener) {
        negativeButton?.setOnClickListener(listener)
    }
}
