package com.callalin.platform.ui.auth.accountmenu.view

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.extensions.toBoldSpannableString
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.adapter.getNameFromLoginType
import com.callalin.platform.ui.auth.adapter.NUILoginViewAdapter
import com.callalin.platform.ui.auth.loginselector.view.NUITermsPrivacyPolicyView
import com.callalin.platform.ui.auth.util.NUIGridSpacingItemDecoration
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIConstraintLayout
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The account menu's change-account list: the signed-in account and one button per login type the
 * user can change or link to. A login button's tag is its login type.
 */
class NUIAccountMenuChangeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NUIConstraintLayout(context, attrs, defStyleAttr) {

    private var clickListener: OnClickListener? = null
    private var membershipList = listOf<Int>()
    private var formerLoginType = NXToyLoginType.LoginTypeNotLogined.value
    private var btnLoginHistory: ImageButton? = null

    override fun initView() {
        btnLoginHistory = findViewById(R.id.btnLoginHistory)
    }

    /**
     * "Signed in with [type]", the type in bold.
     */
    fun setAccountDescription(memberType: Int) {
        val localizedContext = NUILocaleManager.localizedContext(context)
        val text = String.format(
            localizedContext.getString(R.string.npres_account_menu_desc),
            getNameFromLoginType(localizedContext, memberType)
        )
        findViewById<TextView>(R.id.account_menu_change_desc)?.text =
            text.toBoldSpannableString(text.indexOf("["), text.indexOf("]"))
    }

    /**
     * Only stored; updateMembershipUI shows it.
     */
    fun setMembershipList(membershipList: List<Int>) {
        this.membershipList = membershipList
    }

    /**
     * The login type signed in with: its button is left out, a change to it would change nothing.
     */
    fun setFormerLoginType(loginType: Int) {
        formerLoginType = loginType
    }

    fun updateMembershipUI(context: Context) {
        val recyclerView = findViewById<RecyclerView>(R.id.midContainer) ?: return
        val spanCount = if (getOrientation(context) == ORIENTATION_PORTRAIT) 1 else 2
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        // As in the login selector: the spacing is added once, later calls replace the adapter.
        recyclerView.adapter?.apply {
            recyclerView.adapter = NUILoginViewAdapter(
                membershipList.filter { it != formerLoginType }.toMutableList(),
                OnClickListener { clickListener?.onClick(it) },
                NXPService.getAuthenticationEnvironment()
            )
        } ?: run {
            recyclerView.adapter = NUILoginViewAdapter(
                membershipList.filter { it != formerLoginType }.toMutableList(),
                OnClickListener { clickListener?.onClick(it) },
                NXPService.getAuthenticationEnvironment()
            )
            recyclerView.addItemDecoration(NUIGridSpacingItemDecoration(context))
        }
    }

    /**
     * The listener hears the back button and the login buttons.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
        findViewById<View>(R.id.backBtn)?.setOnClickListener(l)
    }

    fun setCloseButtonClickListener(listener: OnClickListener?) {
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(listener)
    }

    fun setTitleImageVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.account_menu_title_image)?.visibility = visibility
    }

    fun setTermsAndPrivacyPolicy(onClickListener: OnClickListener?) {
        findViewById<NUITermsPrivacyPolicyView>(R.id.account_menu_terms_policy_layout)?.apply {
            setButtonClickListener(onClickListener)
            setTextColor(resources.getColor(R.color.toy_theme_light_onSurface))
            show()
        }
    }

    fun setLoginHistoryButtonVisibility(visibility: Int) {
        btnLoginHistory?.visibility = visibility
    }

    fun setLoginHistoryClickListener(listener: OnClickListener?) {
        btnLoginHistory?.setOnClickListener(listener)
    }

    /**
     * The button moves from beside the back button to beside the close button.
     */
    fun setLoginHistoryButtonToRight() {
        (btnLoginHistory?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            leftToRight = ConstraintLayout.LayoutParams.UNSET
            rightToLeft = R.id.closeBtn
        }
    }
}
