/*
 * A TextInputEditText that clears its focus when the back key reaches it before the input method,
 * then lets normal back handling go on.
 */
package io.lorralor.sdk.common.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.google.android.material.textfield.TextInputEditText

class MTKTextInputEditText: TextInputEditText {
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)


    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        if (event != null && event.getKeyCode() === KeyEvent.KEYCODE_BACK) {
            this.clearFocus()
            return super.onKeyPreIme(keyCode, event)
        }

        return super.onKeyPreIme(keyCode, event)
    }
}
