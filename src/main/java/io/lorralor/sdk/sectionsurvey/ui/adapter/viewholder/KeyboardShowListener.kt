package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.graphics.Rect
import android.view.View

/** When the keyboard opens while the text field has focus, the field is scrolled into sight. */
internal class KeyboardShowListener(private val view: View) : (Boolean) -> Unit {
    override operator fun invoke(visible: Boolean) {
        if (visible && view.findFocus() != null) {
            view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), false)
        }
    }
}
