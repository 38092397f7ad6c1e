package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIConstraintLayout

/**
 * The account menu of a PlayNow user: the PlayNow account is kept only on this device, so the
 * menu offers to change (link) it to another account.
 */
class NUIAccountMenuPlayNowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NUIConstraintLayout(context, attrs, defStyleAttr) {

    override fun initView() {
        onConfigurationChanged(context)
    }

    /**
     * The description and the button stand side by side in landscape, one over the other in
     * portrait.
     */
    fun onConfigurationChanged(context: Context) {
        findViewById<LinearLayout>(R.id.account_menu_playnow_content)?.orientation =
            if (getOrientation(context) == ORIENTATION_PORTRAIT) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
    }

    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<View>(R.id.account_menu_playnow_change_account)?.setOnClickListener(l)
    }

    fun setCloseButtonClickListener(listener: OnClickListener?) {
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(listener)
    }
}
