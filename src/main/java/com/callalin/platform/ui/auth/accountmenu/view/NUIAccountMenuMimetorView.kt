package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.adapter.setChangeAccountButtonVisibility
import com.callalin.platform.ui.auth.accountmenu.adapter.setLinkAccountButtonVisibility
import com.callalin.platform.ui.auth.accountmenu.adapter.setLoginTypeIcon
import com.callalin.platform.ui.auth.accountmenu.adapter.setLoginTypeText
import com.callalin.platform.ui.base.NUIConstraintLayout

/**
 * The account menu in the Mimetor environment: the signed-in account, a button that links a
 * Beanfun account and one that changes the account. Which buttons show depends on the login type
 * and on whether a Beanfun account is bound.
 */
class NUIAccountMenuMimetorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NUIConstraintLayout(context, attrs, defStyleAttr) {

    private var loginTypeIcon: ImageView? = null
    private var loginTypeText: TextView? = null
    private var linkBeanfunButton: Button? = null
    private var changeAccountButton: Button? = null
    private var isBindBeanfunAccount = false

    var loginType: Int = NXToyLoginType.LoginTypeNotLogined.value
        set(value) {
            field = value
            bind()
        }

    override fun initView() {
        loginTypeIcon = findViewById(R.id.account_menu_login_type_icon)
        loginTypeText = findViewById(R.id.account_menu_login_type_text)
        linkBeanfunButton = findViewById(R.id.account_menu_link_beanfun_account_btn)
        changeAccountButton = findViewById(R.id.account_menu_change_account_btn)
    }

    fun setIsBindBeanfunAccount(isBind: Boolean) {
        isBindBeanfunAccount = isBind
        bind()
    }

    private fun bind() {
        loginTypeIcon?.let { setLoginTypeIcon(it, loginType) }
        loginTypeText?.let { setLoginTypeText(it, loginType, isBindBeanfunAccount) }
        linkBeanfunButton?.let { setLinkAccountButtonVisibility(it, loginType, isBindBeanfunAccount) }
        changeAccountButton?.let { setChangeAccountButtonVisibility(it, loginType, isBindBeanfunAccount) }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        linkBeanfunButton?.setOnClickListener(l)
        changeAccountButton?.setOnClickListener(l)
    }

    fun setCloseButtonClickListener(listener: OnClickListener?) {
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(listener)
    }

    /**
     * The buttons let go of their listeners, which hold the menu's state.
     */
    fun onDestroyView() {
        setOnClickListener(null)
        setCloseButtonClickListener(null)
    }
}
