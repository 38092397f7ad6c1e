package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.adapter.setLoginTypeIcon
import com.callalin.platform.ui.auth.accountmenu.adapter.setLoginTypeText
import com.callalin.platform.ui.base.NUIConstraintLayout

/**
 * The account menu's first screen: the signed-in account (icon and name of its login type) with
 * the change-account and sign-out buttons.
 */
class NUIAccountMenuInitialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NUIConstraintLayout(context, attrs, defStyleAttr) {

    private var loginTypeIcon: ImageView? = null
    private var loginTypeText: TextView? = null

    /**
     * The login type of the signed-in account; setting it shows its icon and text.
     */
    var loginType: Int = NXToyLoginType.LoginTypeNotLogined.value
        set(value) {
            field = value
            loginTypeIcon?.let { setLoginTypeIcon(it, value) }
            loginTypeText?.let { setLoginTypeText(it, value, false) }
        }

    override fun initView() {
        loginTypeIcon = findViewById(R.id.account_menu_login_type_icon)
        loginTypeText = findViewById(R.id.account_menu_login_type_text)
    }

    /**
     * The listener hears the clicks of the menu's buttons (told apart by id).
     */
    override fun setOnClickListener(l: OnClickListener?) {
        findViewById<View>(R.id.account_menu_etc_link_account_btn)?.setOnClickListener(l)
        findViewById<View>(R.id.account_menu_sign_out_btn)?.setOnClickListener(l)
    }

    fun setCloseButtonClickListener(listener: OnClickListener?) {
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(listener)
    }
}
