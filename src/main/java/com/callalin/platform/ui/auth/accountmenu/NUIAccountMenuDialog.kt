package com.callalin.platform.ui.auth.accountmenu

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuChangeState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuInitialState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuMimetorState
import com.callalin.platform.ui.auth.accountmenu.implement.NUIAccountMenuPlayNowState
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * The account menu of the signed-in user. It shows one state at a time (the initial menu, the
 * change-account list, the PlayNow or the Mimetor menu); a state that ends the menu hands its
 * result to toyResultListener and dismisses the dialog. Closing the menu answers the user-cancel
 * code.
 */
class NUIAccountMenuDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar> {
    lateinit var loginViewDelegate: NUILoginViewDelegate
        private set

    var toyResultListener: NUILegacyListener? = null
        private set

    private var currentState: NUIAccountMenuState? = null

    /**
     * The state the menu was opened in; the change-account list goes back to it.
     */
    enum class AccountMenuInitialState {
        GENERAL_STATE,
        PLAYNOW_STATE,
        MIMETOR_STATE;

        companion object {
            /**
             * A missing or unknown name gives GENERAL_STATE.
             */
            @JvmStatic
            fun fromString(text: String?): AccountMenuInitialState =
                values().firstOrNull { it.name == text } ?: GENERAL_STATE
        }
    }

    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    private val container: FrameLayout by lazy { FrameLayout(activity) }

    companion object {
        const val KEY_USE_NEXON_CI = "useNexonCI"
        const val KEY_MEMBERSHIP_LIST = "membershipList"
        const val KEY_FORMER_LOGIN_TYPE = "loginType"
        const val KEY_INITIAL_STATE = "initialState"

        /**
         * @param useMembershipList the login types the change-account list offers
         * @param formerLoginType the login type the user is signed in with
         * @param useNexonCI whether the change-account list shows the title image
         * @param resultListener hears the one result that ends the menu
         */
        @JvmStatic
        fun newInstance(
            activity: Activity,
            useMembershipList: List<Int>,
            formerLoginType: Int,
            useNexonCI: Boolean,
            loginViewDelegate: NUILoginViewDelegate,
            resultListener: NUILegacyListener
        ): NUIAccountMenuDialog {
            val initialState = when {
                NXPAuthenticationEnvironment.MIMETOR == NXPService.getAuthenticationEnvironment() ->
                    AccountMenuInitialState.MIMETOR_STATE
                NXToyLoginType.LoginTypePlayNow.value == NXToySessionManager.getInstance().session.type ->
                    AccountMenuInitialState.PLAYNOW_STATE
                else -> AccountMenuInitialState.GENERAL_STATE
            }
            val args = Bundle()
            args.putInt(KEY_THEME, getToyDefaultTheme(activity))
            args.putBoolean(KEY_USE_NEXON_CI, useNexonCI)
            args.putIntegerArrayList(KEY_MEMBERSHIP_LIST, ArrayList(useMembershipList))
            args.putInt(KEY_FORMER_LOGIN_TYPE, formerLoginType)
            args.putString(KEY_INITIAL_STATE, initialState.name)
            return NUIAccountMenuDialog().apply {
                arguments = args
                this.loginViewDelegate = loginViewDelegate
                this.toyResultListener = resultListener
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = FrameLayout(activity)
        root.addView(this.container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(progressView)
        val state = when (AccountMenuInitialState.fromString(arguments.getString(KEY_INITIAL_STATE))) {
            AccountMenuInitialState.MIMETOR_STATE -> NUIAccountMenuMimetorState()
            AccountMenuInitialState.PLAYNOW_STATE -> NUIAccountMenuPlayNowState()
            AccountMenuInitialState.GENERAL_STATE -> NUIAccountMenuInitialState()
        }
        changeState(state)
        return root
    }

    /**
     * Replaces the shown state with the given one.
     */
    fun changeState(state: NUIAccountMenuState) {
        (currentState as? NUIAccountMenuMimetorState)?.onDestroyView()
        container.removeAllViews()
        val view = state.createView(this)
        state.setCloseButtonClickListener { dismissDialog() }
        container.addView(view, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        currentState = state
    }

    /**
     * The user closed the menu: the listener hears the user-cancel code, then the dialog goes.
     */
    fun dismissDialog() {
        val errorText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel)
        toyResultListener?.onResult(ToyLoginResult(
            NXToyErrorCode.LOGIN_USER_CANCELED.code, errorText, errorText, NXToyRequestTag.Login.value))
        dismiss()
    }

    override fun onBackPressed() {
        // Back is ignored while a request runs, so its answer still reaches the state.
        if (isShowingProgress()) {
            return
        }
        currentState?.onBackPressed(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (val state = currentState) {
            is NUIAccountMenuChangeState -> state.onConfigurationChanged(activity)
            is NUIAccountMenuPlayNowState -> state.onConfigurationChanged(activity)
        }
    }

    override fun onDestroyView() {
        (currentState as? NUIAccountMenuMimetorState)?.onDestroyView()
        super.onDestroyView()
    }
}
