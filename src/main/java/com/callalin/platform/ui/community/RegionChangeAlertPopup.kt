/*
 * Records that the region-change alert was shown, then shows a dialog naming the community, with
 * remain and not-remain buttons. The positive button calls onConfirmListener. The negative button
 * and cancelling both call onCancelListener; cancelling passes a null view.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.view.View
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

internal fun showRegionChangeAlertPopup(activity: Activity, communityName: String, onConfirmListener: ((View?) -> Unit)?, onCancelListener: ((View?) -> Unit)?) {
    // The flag is set before the dialog appears, so it counts as shown however the user dismisses
    // it.
    NXPCommunity.setRegionChangeAlertShown(true)

    val alertDialog = NUIAlertDialog(activity, false, true)
    val positiveStringId = NUILocaleManager.getString(activity.applicationContext,
            R.string.npres_community_region_change_remain)
    val negativeStringId = NUILocaleManager.getString(activity.applicationContext,
            R.string.npres_community_region_change_not_remain)
    val messageFormat = NUILocaleManager.getString(activity.applicationContext,
            R.string.npres_community_region_change_not_support_popup_message)

    // The localized format string receives the community name as its single argument.
    val message = String.format(messageFormat, communityName)
    alertDialog.setMessage(message)

    // An absent listener stays null instead of becoming an empty lambda.
    val positiveListener = onConfirmListener?.let { { view: View? -> it.invoke(view) } }
    val negativeListener = onCancelListener?.let { { view: View? -> it.invoke(view) } }
    alertDialog.setPositiveButton(positiveStringId, positiveListener)
    alertDialog.setNegativeButton(negativeStringId, negativeListener)
    alertDialog.setOnCancelListener { onCancelListener?.let { (it)(null) } }
    alertDialog.show()
}
