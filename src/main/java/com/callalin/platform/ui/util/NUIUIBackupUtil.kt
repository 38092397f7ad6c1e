package com.callalin.platform.ui.util

import android.app.Dialog
import android.view.View
import android.widget.TextView

/**
 * Keeps what the user sees in a dialog's views across a content rebuild (a configuration change):
 * each managed view's visibility, enabled state and, for a text view, its text.
 */
object NUIUIBackupUtil {
    class ViewData(val id: Int, val visibility: Int, val enabled: Boolean, val text: CharSequence?)

    @JvmStatic
    fun backupViewDataFromDialog(dialog: Dialog, viewIds: List<Int>): List<ViewData> =
        viewIds.mapNotNull { id ->
            dialog.findViewById<View>(id)?.let { ViewData(id, it.visibility, it.isEnabled, (it as? TextView)?.text) }
        }

    @JvmStatic
    fun restoreViewDataToDialog(dialog: Dialog, viewDataList: List<ViewData>) {
        for (data in viewDataList) {
            val view = dialog.findViewById<View>(data.id) ?: continue
            view.visibility = data.visibility
            view.isEnabled = data.enabled
            if (view is TextView && data.text != null) view.text = data.text
        }
    }
}
