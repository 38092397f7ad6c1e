/*
 * Builds and shows an alert dialog with the given message and a single localized confirm button.
 * The confirm button passes the clicked view to onClickListener. Cancelling calls onCancelListener
 * when one is given.
 */
package com.callalin.platform.ui.push

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

internal fun showAlertDialog(
    activity: Activity,
    resultMsg: String?,
    onClickListener: View.OnClickListener?,
    onCancelListener: DialogInterface.OnCancelListener?
) {
    val alertDialog = NUIAlertDialog(activity).apply {
        setMessage(resultMsg)
        setPositiveButton(
            NUILocaleManager.getString(activity, R.string.confirm)
        ) { v -> onClickListener?.onClick(v) }
        setOnCancelListener { dialog ->
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog)
            } else {
                // With no cancel listener, cancelling falls back to the click listener with a null
                // view, so that listener must accept null.
                onClickListener?.onClick(null)
            }
        }
    }
    alertDialog.show()
}
