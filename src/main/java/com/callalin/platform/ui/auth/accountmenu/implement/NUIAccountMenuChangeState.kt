/*
 * Runs the account-change screen of the account menu dialog. It builds the view from the dialog's
 * arguments and the authentication environment, then turns each tapped membership into an account
 * change through the dialog's login delegate. Every sign-in attempt reports to one shared
 * loginListener, including the pending-info retry and the Arena migration retry. That listener
 * hides progress, then either confirms and dispatches the result to the legacy listener before
 * dismissing, or routes the error code to a recovery flow or popup. createView must run first,
 * because it sets the lateinit fields that every later call reads.
 */
package com.callalin.platform.ui.auth.accountmenu.implement

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import androidx.databinding.DataBindingUtil
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXPSignInResultType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.accountmenu.NUIAccountMenuDialog
import com.callalin.platform.ui.auth.accountmenu.interfaces.NUIAccountMenuState
import com.callalin.platform.ui.auth.accountmenu.view.NUIAccountMenuChangeView
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.databinding.NuiAccountMenuChangeBinding
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

class NUIAccountMenuChangeState : NUIAccountMenuState {
    /**
     * These four are assigned only in createView, so calling any other member before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    private lateinit var localizedContext: Context
    private lateinit var binding: NuiAccountMenuChangeBinding
    private lateinit var accountMenuDialog: NUIAccountMenuDialog

    /**
     * Taken from the dialog in createView; when null, dispatchResult still dismisses the dialog
     * but the result reaches no one.
     */
    private var listener: NUILegacyListener? = null
    /**
     * Stays GENERAL_STATE until createView parses the "initialState" argument. It decides where
     * back goes, whether the link-completion message is shown and whether the local credential is
     * deleted after success.
     */
    private var initialState: NUIAccountMenuDialog.AccountMenuInitialState = NUIAccountMenuDialog.AccountMenuInitialState.GENERAL_STATE
    /**
     * Set by every changeAccountWithProviderCode call before the delegate runs, and passed to the
     * Arena migration dialog. It is 0 until the first attempt.
     */
    private var lastTriedProviderCode = 0

    /**
     * The layout is inflated with no parent and left unattached, which is the case this lint check
     * flags.
     */
    @SuppressLint("InflateParams")
    override fun createView(dialog: NUIAccountMenuDialog): View {
        accountMenuDialog = dialog
        activity = dialog.activity
        listener = accountMenuDialog.toyResultListener
        // The session type is read once here, so the account description reflects the session as
        // it was when the view was built.
        val memberType = NXToySessionManager.getInstance().session.type
        val applicationContext = activity.applicationContext
        // Every string in this class comes from this context, so dialogs follow the locale chosen
        // by NUILocaleManager rather than the activity's own resources.
        localizedContext = NUILocaleManager.localizedContext(applicationContext)
        binding = DataBindingUtil.inflate(dialog.supportLayoutInflater, R.layout.nui_account_menu_change, null, false)

        val args = accountMenuDialog.arguments
        val environment: NXPAuthenticationEnvironment = NXPService.authenticationEnvironment
        // KRPC and TPA always show the title image and MIMETOR never does; any other environment
        // reads "useNexonCI", which defaults to false.
        val isShowArenaAuthenticationInfo = when (environment) {
            NXPAuthenticationEnvironment.KRPC, NXPAuthenticationEnvironment.TPA -> true
            NXPAuthenticationEnvironment.MIMETOR -> false
            else -> args.getBoolean("useNexonCI", false)
        }

        // A missing argument becomes an empty list, so the removal below and the view setup still
        // work.
        val membershipList = args.getIntegerArrayList("membershipList") ?: arrayListOf()
        // Beanfun is never offered as a selectable membership here
        membershipList.remove(NXToyLoginType.LoginTypeBeanfun.value)
        // getInt yields 0 when "loginType" is absent.
        val formerLoginType = args.getInt("loginType")

        (binding.root as NUIAccountMenuChangeView).apply {
            setAccountDescription(memberType)
            setMembershipList(membershipList)
            setFormerLoginType(formerLoginType)
            updateMembershipUI(activity)
            setOnClickListener {
                if(it.id == R.id.backBtn) { onBackButtonPressed(dialog)
                } else changeAccount(it.tag)
            }
            if(isShowArenaAuthenticationInfo) {
                setTitleImageVisibility(View.VISIBLE)
            }
            // Terms and privacy links are wired only in the ARENA environment.
            if(NXPAuthenticationEnvironment.ARENA == environment) {
                setTermsAndPrivacyPolicy(onLinkButtonClickListener)
            }
            // MIMETOR hides the login-history button; every other environment shows it and may
            // move it to the right through app config.
            if (NXPAuthenticationEnvironment.MIMETOR == environment) {
                setLoginHistoryButtonVisibility(View.GONE)
            } else {
                setLoginHistoryButtonVisibility(View.VISIBLE)
                if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled) {
                    setLoginHistoryButtonToRight()
                }
                setLoginHistoryClickListener {
                    accountMenuDialog.loginViewDelegate.showLoginHistoryDialog(activity)
                }
            }
        }

        // Parsed after the view is set up. The click handlers read initialState only when they
        // fire, so this order does not affect them.
        val initialStateText = args.getString("initialState")
        initialState = NUIAccountMenuDialog.AccountMenuInitialState.fromString(initialStateText)

        return binding.root
    }

    override fun setCloseButtonClickListener(listener: View.OnClickListener) {
        (binding.root as NUIAccountMenuChangeView).setCloseButtonClickListener(listener)
    }

    /**
     * This is not an override of the state interface, so the dialog must call it explicitly to
     * redraw the membership buttons with the new configuration's context.
     */
    fun onConfigurationChanged(context: Context) {
        (binding.root as NUIAccountMenuChangeView).updateMembershipUI(context)
    }

    override fun onBackPressed(dialog: NUIAccountMenuDialog) {
        onBackButtonPressed(dialog)
    }

    /**
     * A null tag is logged and ignored. A non-Int tag makes the cast throw. The NX log is sent
     * only for a valid login type while NexonPlay is among the memberships, but the change is
     * attempted for any Int, valid or not.
     */
    private fun changeAccount(tag: Any?) {
        if (tag == null) {
            ToyLog.e(Authentication.SHOW_ACCOUNT_MENU, "loginType Tag is null")
            return
        }

        val loginType = tag as Int
        if (NXToyLoginType.isValidLoginType(loginType)) {
            if (shouldSendNexonPlayNxLog) {
                val param = mapOf(
                    "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                    "toyaccesstype" to "accountsetting",
                    "memtype" to loginType.toString()
                )
                NXPNXLog.sendNXLog("TOY_NXPlay_Login_AuthType_Select", NXPJsonUtil.toJsonString(param))
            }
        }

        changeAccountWithProviderCode(loginType)
    }

    /**
     * Both the confirm button and cancel dispatch the result, so it is delivered however the alert
     * is closed.
     */
    private fun showAccountChangeAlertDialog(result: NXToyResult) {
        val confirmText = localizedContext.getString(R.string.confirm)
        NUIAlertDialog(activity).apply {
            setMessage(localizedContext.getString(R.string.npres_account_menu_desc_login_success))
            setPositiveButton(confirmText) { dispatchResult(result) }
            setOnCancelListener { dispatchResult(result) }
            show()
        }
    }

    /**
     * Only a menu opened in PLAYNOW_STATE shows the link-completion message; in every other state
     * the result is dispatched at once.
     */
    private fun showAccountLinkAlertDialog(result: NXToyResult) {
        if (NUIAccountMenuDialog.AccountMenuInitialState.PLAYNOW_STATE == initialState) {
            val btnMessageText: String = localizedContext.getString(R.string.confirm)
            val message: String = localizedContext.getString(R.string.npres_nexon_account_link_completion_msg)
            NUIAlertDialog(activity).apply {
                setMessage(message)
                setPositiveButton(btnMessageText) { dispatchResult(result) }
                setOnCancelListener { dispatchResult(result) }
                show()
            }
        } else { dispatchResult(result) }
    }

    /**
     * Back returns to the state matching how the menu was opened. Any initial state other than
     * PLAYNOW or MIMETOR goes to the initial menu.
     */
    private fun onBackButtonPressed(dialog: NUIAccountMenuDialog) {
        when (initialState) {
            NUIAccountMenuDialog.AccountMenuInitialState.PLAYNOW_STATE ->
                dialog.changeState(NUIAccountMenuPlayNowState())
            NUIAccountMenuDialog.AccountMenuInitialState.MIMETOR_STATE ->
                dialog.changeState(NUIAccountMenuMimetorState())
            else -> dialog.changeState(NUIAccountMenuInitialState())
        }
    }

    /**
     * Whatever the sign-out returns, the caller receives a Success result that keeps only the
     * sign-out result's requestTag.
     */
    private fun internalSignOutAndDispatch() {
        accountMenuDialog.loginViewDelegate.internalSignOut(object : NUILegacyListener {
            override fun onResult(result: NXToyResult) {
                dispatchResult(NXToyResult(AuthErrorCode.Success.value, "", "", result.requestTag))
            }
        })
    }

    /**
     * Ends the flow: the legacy listener hears the result first, then the menu closes.
     */
    private fun dispatchResult(result: NXToyResult) {
        listener?.onResult(result)
        accountMenuDialog.dismiss()
    }

    /**
     * Deletes the stored credential only when the menu was opened in PLAYNOW_STATE.
     */
    private fun deleteLocalCredential(activity: Activity) {
        if (NUIAccountMenuDialog.AccountMenuInitialState.PLAYNOW_STATE == initialState) {
            accountMenuDialog.loginViewDelegate.deleteLocalCredential(activity)
        }
    }

    /**
     * A result that is not a ToyLoginResult is only logged, leaving the menu open with nothing
     * dispatched. On success the migration dialog retries as an NXArena login through the same
     * loginListener; on error it shows the code popup.
     */
    private fun migrateLegacyToArenaAccount(result: NXToyResult) {
        if (result !is ToyLoginResult) {
            ToyLog.e(Authentication.SHOW_ACCOUNT_MENU, "[AccountMenuSelector] signInResult type is unexpected. resultClass:" + result.javaClass.name)
            return
        }
        accountMenuDialog.loginViewDelegate.showArenaMigrationDialog(
            activity, result, lastTriedProviderCode,
            { changeAccountWithProviderCode(NXToyLoginType.LoginTypeNXArena.value) },
            { errorCode, errorMessage -> showErrorPopup(errorCode, errorMessage) }
        )
    }

    /**
     * Progress is shown and the provider recorded before the delegate call. loginListener hides
     * the progress when the result arrives.
     */
    private fun changeAccountWithProviderCode(providerCode: Int) {
        accountMenuDialog.showProgress()
        lastTriedProviderCode = providerCode
        accountMenuDialog.loginViewDelegate.changeAccount(activity, providerCode, loginListener)
    }

    /**
     * Retries sign-in with authentication info kept from the failed attempt, and reports to the
     * same loginListener.
     */
    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        accountMenuDialog.showProgress()
        accountMenuDialog.loginViewDelegate.signInWithPendingAuthenticationInfo(activity, loginListener)
    }

    private fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        accountMenuDialog.loginViewDelegate.showBannedUserPopup(activity, result)
    }

    /**
     * Recomputed from the dialog arguments on every read, so it is true only while the
     * "membershipList" argument contains NexonPlay; a missing list gives false.
     */
    private val shouldSendNexonPlayNxLog: Boolean
        get() = accountMenuDialog.getArguments().getIntegerArrayList("membershipList")
            ?.contains(NXToyLoginType.LoginTypeNexonPlay.value)
            ?: false

    /**
     * Progress is hidden before any branch runs. The remaining work is launched on MainScope,
     * which runs on the main dispatcher, so the dialogs below are created on the UI thread.
     */
    private val loginListener: (NXToyResult) -> Unit = { loginResult: NXToyResult ->
        accountMenuDialog.hideProgress()

        MainScope().launch {
            if (loginResult.errorCode == NXToyErrorCode.SUCCESS.code) {
                // A success code is assumed to come with a ToyLoginResult; any other type makes
                // this cast throw.
                val result: ToyLoginResult = loginResult as ToyLoginResult
                // The credential is deleted and the success log sent before the activity check, so
                // both happen even when no dialog can be shown.
                deleteLocalCredential(activity)
                if (shouldSendNexonPlayNxLog) {
                    val param = mapOf(
                        "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId
                    )
                    NXPNXLog.sendNXLog("TOY_NXPlay_Login_Success", NXPJsonUtil.toJsonString(param))
                }

                // If the activity is finishing or destroyed, no alert is attempted and the result
                // is dispatched directly.
                if (!isActivityAvailable(activity)) {
                    dispatchResult(result)
                    return@launch
                }

                // A Changed result shows the change confirmation, and a Linked result the link
                // message when opened from PLAYNOW. Any other type dispatches immediately.
                when (result.result.loginResultType) {
                    NXPSignInResultType.Changed.value -> showAccountChangeAlertDialog(result)
                    NXPSignInResultType.Linked.value -> showAccountLinkAlertDialog(result)
                    else -> dispatchResult(result)
                }
            } else {
                handleSignInError(activity, loginResult)
            }
        }
    }
    /**
     * Maps the integer code to an AuthErrorCode. NoActionRequired only logs, so the menu stays
     * open with progress already hidden. The grouped verification cases retry with the pending
     * authentication info. A common block is dispatched and closes the menu, and unlisted codes
     * fall through to the code popup.
     */
    private fun handleSignInError(activityForCall: Activity, toyResult: NXToyResult) {
        when (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)) {
            AuthErrorCode.NoActionRequired -> ToyLog.dd("No action required. errorCode:" + toyResult.errorCode)

            AuthErrorCode.UsingNpsnUserNeedResolve,
            AuthErrorCode.InactiveAccount,
            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth,
            AuthErrorCode.ArenaAuthNeedEmailVerification,
            AuthErrorCode.NeedToSwapWithCfToken,
            AuthErrorCode.NeedTurnstileVerification -> signInWithPendingAuthenticationInfo(activityForCall)

            AuthErrorCode.NsrrsBlockIdentityVerification -> showBannedUserPopup(activityForCall, toyResult)

            AuthErrorCode.NsrrsCommonBlock -> dispatchResult(toyResult)

            AuthErrorCode.NeedToCreateArenaAccount -> migrateLegacyToArenaAccount(toyResult)

            AuthErrorCode.AuthBannedUser,
            AuthErrorCode.NeedChannelingAgree -> showErrorPopup(toyResult)

            AuthErrorCode.ArenaAuthPasswordResetRequired -> handleArenaPasswordResetError(activityForCall)

            AuthErrorCode.ArenaAuthReactivationRequired -> handleArenaReactivationError(activityForCall)

            else -> showErrorPopup(toyResult)
        }
    }
    /**
     * The positive button opens the S-mode password reset view. Only a failing reset shows a
     * popup; success does nothing further here. The cancel button has no action and just closes
     * the alert.
     */
    private fun handleArenaPasswordResetError(activityForCall: Activity) {
        val dialog = NUIAlertDialog(activityForCall)

        val title = localizedContext.getString(R.string.npres_auth_arena_password_reset_required_title)
        dialog.setTitle(title)

        val description = localizedContext.getString(R.string.npres_auth_arena_password_reset_required_description)
        dialog.setMessage(description)

        val resetPasswordButtonText = localizedContext.getString(R.string.npres_auth_arena_password_reset_required_reset_password)
        val resetPasswordButtonAction: View.OnClickListener = View.OnClickListener {
            accountMenuDialog.loginViewDelegate.showResetPasswordViewForSModeUser(activityForCall) { result ->
                if (result.errorCode != AuthErrorCode.Success.value) {
                    showErrorPopup(result)
                }
            }
        }
        dialog.setPositiveButton(resetPasswordButtonText, resetPasswordButtonAction)

        val buttonText3 = localizedContext.getString(R.string.npres_auth_arena_password_reset_required_cancel)
        dialog.setNegativeButton(buttonText3, null)
        dialog.show()
    }
    /**
     * Built like the password-reset alert, but reactivation goes through the N-mode reset view.
     * Again only a non-success result shows a popup.
     */
    private fun handleArenaReactivationError(activityForCall: Activity) {
        val dialog = NUIAlertDialog(activityForCall)

        val title = localizedContext.getString(R.string.npres_auth_arena_reactivation_required_title)
        dialog.setTitle(title)

        val description = localizedContext.getString(R.string.npres_auth_arena_reactivation_required)
        dialog.setMessage(description)

        val resetPasswordButtonText = localizedContext.getString(R.string.npres_auth_arena_reactivation_required_reactivate)
        val resetPasswordButtonAction: View.OnClickListener = View.OnClickListener {
            accountMenuDialog.loginViewDelegate.showResetPasswordViewForNModeUser(activityForCall) { result ->
                if (result.errorCode != AuthErrorCode.Success.value) {
                    showErrorPopup(result)
                }
            }
        }
        dialog.setPositiveButton(resetPasswordButtonText, resetPasswordButtonAction)

        val buttonText3 = localizedContext.getString(R.string.npres_auth_arena_reactivation_required_cancel)
        dialog.setNegativeButton(buttonText3, null)
        dialog.show()
    }

    /**
     * A Linked login whose agreed terms fail didCheckAllTerms is treated as a failed link.
     * Confirming or cancelling signs out and dispatches Success, and the generic popup is skipped.
     * Every other result falls through to the code popup.
     */
    private fun showErrorPopup(result: NXToyResult) {
        if (result is ToyLoginResult) {
            val signInResult = result.result
            val agreedTerms = signInResult.termsAgree
            val linkResultType = signInResult.loginResultType

            if (NXPSignInResultType.Linked.value == linkResultType) {
                if(!NXPTermsManager.getInstance().didCheckAllTerms(agreedTerms)) {
                    val message = localizedContext.getString(R.string.npres_account_link_additional_terms_agreement_fail_message)
                    NUIAlertDialog(activity).apply {
                        setMessage(message)
                        setPositiveButton(localizedContext.getString(R.string.confirm)) { internalSignOutAndDispatch() }
                        setOnCancelListener { internalSignOutAndDispatch() }
                        show()
                    }
                    return
                }
            }
        }

        val errorCode = result.errorCode
        val errorMessage = result.errorText
        showErrorPopup(errorCode, errorMessage)
    }

    /**
     * The code is appended to the text: message "Failed" with code 1234 shows "Failed(1234)".
     * NotVerifiedKrpcUser shows the text alone. The popup never dismisses the menu, so the user
     * can pick again.
     */
    private fun showErrorPopup(errorCode: Int, errorMessage: String) {
        val message = if (errorCode == AuthErrorCode.NotVerifiedKrpcUser.value) {
            errorMessage
        } else {
            "$errorMessage($errorCode)"
        }

        NUIAlertDialog(activity).apply {
            setMessage(message)
            setPositiveButton(localizedContext.getString(R.string.confirm), null)
            show()
        }
    }

    /**
     * The link view's tag holds the base URL. A missing, non-String or empty tag makes the click
     * do nothing.
     */
    private val onLinkButtonClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        val baseUrl = v.getTag() as? String ?: ""
        if (baseUrl.isEmpty()) {
            return@OnClickListener
        }
        accountMenuDialog.loginViewDelegate.showTermsAndPrivacyPolicyWeb(
            activity,
            baseUrl,
            localizedContext.getString(R.string.npres_auth_arena_terms_of_use_link)
        )
    }

    /**
     * Returns false for null and for an activity that is finishing or destroyed, which is when
     * showing an alert on it should be avoided.
     */
    private fun isActivityAvailable(activity: Activity?): Boolean {
        return if (activity == null) {
            false
        } else !activity.isFinishing && !activity.isDestroyed
    }
}
