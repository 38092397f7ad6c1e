/*
 * Shows and closes the web dialog by a shared fragment tag. showWeb adds a NUIWebDialog under TAG,
 * and closeWeb finds the fragment by that same tag and dismisses it.
 */
package com.callalin.platform.ui.board

import android.app.Activity

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo

internal object NUIWeb {
    const val TAG = "NUIWebDialog"

    @JvmStatic
    fun closeWeb(activity: Activity) {
        ToyLog.d(Web.WEB_VIEW, "closeWeb")

        // Does nothing when no dialog with the tag exists, and swallows any error from the lookup
        // or the dismiss.
        try {
            (activity.fragmentManager?.findFragmentByTag(TAG)
                    as? NUIWebDialog)?.dismiss()
        } catch (ignore: Throwable) { }
    }

    @JvmStatic
    @JvmOverloads
    fun showWeb(
        activity: Activity,
        webInfo: NUIWebInfo,
        isLegacyUI: Boolean = false,
        closeCallback: ((String, Int) -> Unit)? = null
    ) {
        val dialog = NUIWebDialog.newInstance(activity, webInfo, isLegacyUI)
        // The close callback may be null, which is also the default.
        dialog.setCloseListener(closeCallback)
        dialog.showDialog(activity, TAG)
    }
}
