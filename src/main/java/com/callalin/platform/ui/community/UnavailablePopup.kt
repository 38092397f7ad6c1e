/*
 * Shows an alert with the community error message and one confirm button. onClickListener runs
 * whether the user confirms or cancels, so the caller gets a single continuation.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

internal fun showUnavailablePopup(
        activity: Activity,
        onClickListener: (() -> Unit)?
) {
    val alertDialog =
            NUIAlertDialog(activity, false, false)

    alertDialog.setMessage(
        NUILocaleManager.getString(
            activity.applicationContext,
            R.string.npres_community_error_in_baseplate
        )
    )
    alertDialog.setPositiveButton(
            NUILocaleManager.getString(
                    activity.applicationContext,
                    R.string.confirm
            )
    ) {
        onClickListener?.invoke()
    }
    alertDialog.setOnCancelListener { onClickListener?.invoke() }
    alertDialog.show()
}
