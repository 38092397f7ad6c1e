package com.callalin.platform.ui.auth.accountmenu.interfaces

import android.view.View
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog

/**
 * One screen of the account menu. The dialog shows the view of its current state and hands the
 * back key and the close button to it.
 */
interface NUIAccountMenuState {
    fun createView(dialog: NUIAccountMenuDialog): View

    fun onBackPressed(dialog: NUIAccountMenuDialog)

    /**
     * Called after createView, with the dialog's close action.
     */
    fun setCloseButtonClickListener(listener: View.OnClickListener)
}
