/*
 * Shows the login selector: a title, a description, a grid of login buttons built from a list of
 * login-type codes, an optional second button row with a divider, a history button and a terms
 * line. Callers set the listeners and the membership list, then call updateMembershipUI to build
 * or rebuild both grids. Clicks from the grid buttons, the close button and the history button all
 * pass through one shared click listener, which routes by view id to the listener set for that
 * control. The setters are null-safe and do nothing until initView has found their views.
 */
package com.callalin.platform.ui.auth.loginselector.view

import android.content.Context
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.adapter.NUILoginViewAdapter
import com.callalin.platform.ui.auth.adapter.NUILoginWithNexonPlayViewAdapter
import com.callalin.platform.ui.auth.util.NUIGridSpacingItemDecoration
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIConstraintLayout

internal class NUILoginSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NUIConstraintLayout(context, attrs, defStyleAttr) {

    private var closeButtonClickListener: OnClickListener? = null
    private var loginHistoryClickListener: OnClickListener? = null
    /**
     * Receives the tapped login button's tag as a string.
     */
    private var loginButtonClickListener: NUILoginButtonClickListener? = null

    private var loginSelectLayout: ConstraintLayout? = null
    private var loginTitleImageView: ImageView? = null
    private var loginTitleTextView: TextView? = null
    private var loginDescriptionTextView: TextView? = null
    /**
     * Holds the login-type codes that drive both grids; it is read only when updateMembershipUI
     * runs, so setting it alone changes nothing on screen.
     */
    private var membershipList = listOf<Int>()
    private var btnLoginHistory: ImageButton? = null
    var formerLoginType = NXToyLoginType.LoginTypeNotLogined.value

    interface NUILoginButtonClickListener {
        fun onClick(tag: String)
    }

    /**
     * Routes clicks by view id, and any id other than the three handled here is ignored. It is
     * also handed to both adapters, so grid buttons reach the same routing as the close and
     * history buttons.
     */
    private val onSwallowClickListener = object : NUIClickListener() {
        override fun onSwallowClick(view: View) {
            when (view.id) {
                R.id.login_button -> {
                    loginButtonClickListener?.onClick(view.tag.toString())
                }
                R.id.closeBtn -> {
                    closeButtonClickListener?.onClick(view)
                }
                R.id.btnLoginHistory -> {
                    loginHistoryClickListener?.onClick(view)
                }
            }
        }
    }

    /**
     * Caches the child views and wires the history and close buttons to the shared router; login
     * buttons are wired later by the adapters.
     */
    override fun initView() {
        loginSelectLayout = findViewById(R.id.loginSelectLayout)
        loginTitleImageView = findViewById(R.id.login_title_image)
        loginTitleTextView = findViewById(R.id.tvLoginTitleArea)
        loginDescriptionTextView = findViewById(R.id.tvMessageArea)
        btnLoginHistory = findViewById(R.id.btnLoginHistory)
        btnLoginHistory?.setOnClickListener(onSwallowClickListener)
        findViewById<View>(R.id.closeBtn)?.setOnClickListener(onSwallowClickListener)
    }

    fun setTitleText(title: String?) {
        loginTitleTextView?.text = title
    }

    fun setTitleTextVisibility(visibility: Int) {
        loginTitleTextView?.visibility = visibility
    }

    fun setTitleImageVisibility(visibility: Int) {
        loginTitleImageView?.visibility = visibility
    }

    fun setLoginHistoryButtonVisibility(visibility: Int) {
        btnLoginHistory?.visibility = visibility
    }

    fun setDescriptionText(description: String?) {
        loginDescriptionTextView?.text = description
    }

    fun setOnHistoryRequestClickListener(loginHistoryClickListener: OnClickListener?) {
        this.loginHistoryClickListener = loginHistoryClickListener
    }

    fun setOnCloseButtonClickListener(listener: OnClickListener?) {
        closeButtonClickListener = listener
    }

    fun setLoginSelectLayoutVisibility(visibility: Int) {
        loginSelectLayout?.visibility = visibility
    }

    /**
     * Drops the button's left constraint and pins its right edge to the parent, which moves it to
     * the right side by editing its existing layout params in place.
     */
    fun setLoginHistoryButtonToRight() {
        (btnLoginHistory?.layoutParams as? ConstraintLayout.LayoutParams?)?.leftToLeft =
            ConstraintLayout.LayoutParams.UNSET
        (btnLoginHistory?.layoutParams as? ConstraintLayout.LayoutParams?)?.rightToRight =
            ConstraintLayout.LayoutParams.PARENT_ID
    }

    /**
     * An empty list is only logged and is stored anyway. On the next updateMembershipUI it leaves
     * the first grid empty and hides the second row and the divider.
     */
    fun setMembershipList(membershipList: List<Int>) {
        ToyLog.d("setMembershipList :$membershipList")
        if (membershipList.isNullOrEmpty()) {
            ToyLog.d("membershipList is null")
        }
        this.membershipList = membershipList
    }

    fun setOnLoginButtonClickListener(listener: NUILoginButtonClickListener?) {
        loginButtonClickListener = listener
    }

    /**
     * Applies the light onPrimary color, shows the terms line, and passes link taps to the given
     * listener.
     */
    fun setTermsAndPrivacyPolicy(onClickListener: OnClickListener?) {
        findViewById<NUITermsPrivacyPolicyView>(R.id.login_selector_terms_policy_layout)?.apply {
            setButtonClickListener(onClickListener)
            setTextColor(resources.getColor(R.color.toy_theme_light_onPrimary))
            show()
        }
    }

    /**
     * Rebuilds the selector from membershipList and the current orientation. Call it after
     * setMembershipList, and again after a configuration change so the span counts match the new
     * orientation.
     */
    fun updateMembershipUI(context: Context) {
        val orientation = getOrientation(context)
        val midContainer = findViewById<RecyclerView>(R.id.midContainer)
        midContainer?.let { recyclerView ->
            val spanCount = if (orientation == ORIENTATION_PORTRAIT) 1 else 2
            recyclerView.layoutManager = GridLayoutManager(context, spanCount)
            (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams?)?.apply {
                topMargin = recyclerView.resources.getDimensionPixelSize(R.dimen.login_selector_scroll_margin_top)
            }
            // Adapter and spacing decoration are created only on the first call. Adding the
            // decoration on every call would stack spacing. Later calls replace the adapter with
            // one holding a copy of the current list.
            recyclerView.adapter?.apply {
                recyclerView.adapter = NUILoginViewAdapter(
                    membershipList.toMutableList(),
                    onSwallowClickListener,
                    NXPService.getAuthenticationEnvironment()
                )
            } ?: run {
                recyclerView.adapter = NUILoginViewAdapter(
                    membershipList.toMutableList(),
                    onSwallowClickListener,
                    NXPService.getAuthenticationEnvironment()
                )
                recyclerView.addItemDecoration(NUIGridSpacingItemDecoration(context))
            }
        }

        // The second row shows only when membershipList contains that login type's value. Its
        // adapter takes no list, so later calls only refresh it with notifyDataSetChanged.
        val nexonPlayContainer = findViewById<RecyclerView>(R.id.nexonPlayContainer)
        nexonPlayContainer?.let { recyclerView ->
            if (membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)) {
                recyclerView.visibility = VISIBLE
                val spanCount = 1
                recyclerView.layoutManager = GridLayoutManager(context, spanCount)
                recyclerView.adapter?.apply {
                    notifyDataSetChanged()
                } ?: run {
                    recyclerView.adapter = NUILoginWithNexonPlayViewAdapter(onSwallowClickListener)
                    // As with the first grid, the spacing decoration is added only when the
                    // adapter is first created, so it does not stack.
                    recyclerView.addItemDecoration(NUIGridSpacingItemDecoration(context))
                }
            } else {
                recyclerView.visibility = GONE
            }
        }

        val divider = findViewById<ConstraintLayout>(R.id.divider_layout)
        divider?.let {
            // The divider uses the same membership test as the second row, so the two appear or
            // hide together.
            if (membershipList.contains(NXToyLoginType.LoginTypeNexonPlay.value)) {
                (divider.layoutParams as? ViewGroup.MarginLayoutParams?)?.apply {
                    topMargin = divider.resources.getDimensionPixelSize(R.dimen.login_selector_divider_margin)
                    bottomMargin =
                        divider.resources.getDimensionPixelSize(R.dimen.login_selector_divider_margin)
                }
                divider.findViewById<TextView>(R.id.or_text)?.apply {
                    setTextColor(resources.getColor(R.color.toy_theme_light_onPrimary))
                }

                divider.visibility = VISIBLE
            } else {
                divider.visibility = GONE
            }
        }
    }
}
