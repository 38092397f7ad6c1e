/*
 * Shows an alert with the community "coming soon" message and a single confirm button. The
 * optional callback runs on either path, whether the user confirms or cancels the dialog, so the
 * caller gets one place to continue.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

internal fun showComingSoonPopup(
        activity: Activity,
        isInnerCall: Boolean,
        callback: (() -> Unit)?
) {
    // isInnerCall is passed straight through as the dialog's third argument; the second is fixed
    // to false.
    val alertDialog = NUIAlertDialog(activity, false, isInnerCall)
    alertDialog.setMessage(
            NUILocaleManager.getString(
                    activity.applicationContext,
                    R.string.npres_community_error_coming_soon
            )
    )
    alertDialog.setPositiveButton(
            NUILocaleManager.getString(
                    activity.applicationContext,
                    R.string.confirm
            )
    ) {
        callback?.invoke()
    }
    // Cancelling also runs the callback, so the callback runs whichever way the dialog closes.
    alertDialog.setOnCancelListener { callback?.invoke() }
    alertDialog.show()
}
