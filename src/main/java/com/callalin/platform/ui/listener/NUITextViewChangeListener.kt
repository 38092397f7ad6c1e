package com.callalin.platform.ui.listener

/**
 * Hears each change of a text field's text (an input view's textChangeListener).
 */
interface NUITextViewChangeListener {
    fun onTextViewChanged(sequence: CharSequence)
}
