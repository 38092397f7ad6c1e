/*
 * Shows a login provider selector dialog, runs the chosen sign-in through NUILoginViewDelegate and
 * reports the outcome to a NUILegacyListener. newInstance puts the membership list, former login
 * type and title flag into the arguments Bundle and sets the delegate and listener directly on the
 * instance; createView reads the arguments back to configure NUILoginSelectView. A button click,
 * or the single-provider shortcut run from onResume, reaches signInWithProviderCode, which shows
 * progress, hides the selector and calls the delegate with loginListener. loginListener dispatches
 * a success, or restores the selector and hands a failure to handleSignInError, which retries,
 * shows a popup, migrates or dispatches according to the error code.
 */
package com.callalin.platform.ui.auth.loginselector

import android.app.Activity
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.loginselector.view.NUILoginSelectView
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.databinding.NuiLoginSelectViewLightBinding
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Login provider selector dialog
 *
 * 1. When only one login provider is given: Hide the login selection screen and try login immediately
 * 2. Otherwise: View login selection screen
 */
class NUILoginSelectDialog : NUIDialogBase(), NUIProgressView<NUIProgressBar>,
    NUILoginSelectView.NUILoginButtonClickListener {
    /**
     * Both are lateinit and set only in newInstance, not stored in the arguments, so they must be
     * assigned before any click or login callback runs; reading an unset lateinit throws.
     */
    private lateinit var resultListener: NUILegacyListener
    private lateinit var loginViewDelegate: NUILoginViewDelegate

    /**
     * Set by createView when exactly one provider is offered; then closing an error popup
     * dispatches the error, and NsrrsBlockIdentityVerification or NoActionRequired dismisses the
     * dialog instead of leaving the selector open.
     */
    private var isSingleProviderProvided = false
    /**
     * Holds the code from the last accepted signInWithProviderCode call so
     * migrateLegacyToArenaAccount can pass it to the migration dialog; it stays 0 until a valid
     * code is tried.
     */
    private var lastTriedProviderCode = 0
    /**
     * Built by createView and run once by onResume, which clears it afterwards so a later resume
     * does not start a second sign-in.
     */
    private var immediatelySignInBlock: (() -> Unit)? = null

    /**
     * Full-size overlay that binding adds on top of the selector root; it starts GONE and only
     * shows while progress is displayed.
     */
    override val progressView: NUIProgressBar by lazy {
        NUIProgressBar(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            visibility = View.GONE
        }
    }

    /**
     * Inflated once without a parent and kept for the dialog's lifetime; createView returns this
     * root, and the progress overlay is added to it on first access.
     */
    internal val binding by lazy { NuiLoginSelectViewLightBinding.inflate(LayoutInflater.from(activity), null, false).apply {
        (this.root as ViewGroup).addView(progressView)
    } }

    /**
     * [NUILoginSelectDialog] 을 새로운 인스턴스로 생성한다.
     *
     * @param activity The Context this [NUILoginSelectDialog] is attached.
     * @param useMembershipList  사용할 인증 목록
     * @param formerLoginType   마지막으로 로그인한 타입
     * @param useNexonCI NexonCI 사용 여부 (default : true)
     * @param loginViewDelegate 로그인 화면 처리를 맡는 [NUILoginViewDelegate]
     * @param resultListener [NUILegacyListener] - 로그인 결과 콜백을 받기 위한 리스너
     * @return a new instance of [NUILoginSelectDialog]
     */
    companion object {
        const val TAG = "NUILoginSelectDialog"
        const val KEY_USE_NEXON_CI = "useNexonCI"
        const val KEY_MEMBERSHIP_INFO = "useMembershipInfo"
        const val KEY_FORMER_LOGIN_TYPE = "loginType"

        @JvmStatic
        fun newInstance(
            activity: Activity,
            useMembershipList: List<Int>,
            formerLoginType: Int,
            useNexonCI: Boolean = true,
            loginViewDelegate: NUILoginViewDelegate,
            resultListener: NUILegacyListener
        ): NUILoginSelectDialog {
            // Copied because Bundle.putIntegerArrayList takes an ArrayList, and any List may be
            // passed in.
            val list: ArrayList<Int> = ArrayList(useMembershipList)

            val args = Bundle()
            args.putInt("android:theme", getToyDefaultTheme(activity))
            args.putBoolean(KEY_USE_NEXON_CI, useNexonCI)
            args.putIntegerArrayList(KEY_MEMBERSHIP_INFO, list)
            args.putInt(KEY_FORMER_LOGIN_TYPE, formerLoginType)
            // The delegate and listener are assigned on the instance because they cannot be placed
            // in the Bundle with the other arguments.
            val dialog = NUILoginSelectDialog().apply {
                arguments = args
                this.loginViewDelegate = loginViewDelegate
                this.resultListener = resultListener
            }
            return dialog
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val arg = arguments
        // A missing list is treated as empty, which leaves the single-provider shortcut unset; a
        // missing former login type reads as 0 through getInt.
        val useMembershipList = arg.getIntegerArrayList(KEY_MEMBERSHIP_INFO) ?: emptyList()
        val formerLoginType = arg.getInt(KEY_FORMER_LOGIN_TYPE)
        val authType = NXPService.getAuthenticationEnvironment()
        // KRPC and TPA always show the title image and MIMETOR never does. Other environments
        // follow the useNexonCI argument.
        val showTitleImage = when (authType) {
            NXPAuthenticationEnvironment.KRPC, NXPAuthenticationEnvironment.TPA -> true
            NXPAuthenticationEnvironment.MIMETOR -> false
            else -> arg.getBoolean(KEY_USE_NEXON_CI)
        }
        // The binding's root must be a NUILoginSelectView, or this cast throws ClassCastException.
        val loginSelectView = binding.root as NUILoginSelectView
        // Strings come from a context localized by NUILocaleManager, so the selector text follows
        // that locale rather than the activity's resources.
        val context = NUILocaleManager.localizedContext(applicationContext)
        // With the title image the text is hidden; without it only the text is set and the image
        // keeps the layout's own visibility.
        if (showTitleImage) {
            loginSelectView.apply {
                setTitleTextVisibility(View.GONE)
                setTitleImageVisibility(View.VISIBLE)
            }
        } else {
            loginSelectView.setTitleText(context.getString(R.string.nplogin_login))
        }
        loginSelectView.run {
            setDescriptionText(context.getString(R.string.np_login_guide_msg))
            setMembershipList(useMembershipList)
            this.formerLoginType = formerLoginType
            updateMembershipUI(activity)
            // Only the ARENA environment gets the terms and privacy policy link.
            if (NXPAuthenticationEnvironment.ARENA == authType) {
                setTermsAndPrivacyPolicy(termsAndPrivacyPolicyLinkButtonClickListener)
            }
            setOnLoginButtonClickListener(this@NUILoginSelectDialog)
            // Closing through onBackPressed means the close button reports the same user-cancel
            // result as the back key.
            setOnCloseButtonClickListener { onBackPressed() }
            if (NXPAuthenticationEnvironment.MIMETOR == authType) {
                // MIMETOR hides login history, so its click listener is not set either.
                setLoginHistoryButtonVisibility(View.GONE)
            } else {
                setLoginHistoryButtonVisibility(View.VISIBLE)
                if (NXPApplicationConfigManager.getInstance().loginHistoryButtonRightAlignEnabled) {
                    setLoginHistoryButtonToRight()
                }
                setOnHistoryRequestClickListener(loginHistoryClickListener)
            }
        }

        // For example, a list of one code sets the flag and queues signInWithProviderCode with
        // that code; it runs from onResume, after this view has been returned.
        if (useMembershipList.size == 1) {
            isSingleProviderProvided = true
            immediatelySignInBlock = { signInWithProviderCode(useMembershipList[0]) }
        }
        return loginSelectView
    }

    private val loginHistoryClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            with(loginViewDelegate) {
                showLoginHistoryDialog(activity)
            }
        }
    }

    /**
     * The URL is read from the clicked view's tag; a tag that is not a String, or an empty one,
     * makes the click do nothing.
     */
    private val termsAndPrivacyPolicyLinkButtonClickListener =
        View.OnClickListener { view ->
            val urlTag = view.getTag()
            val url: String = if (urlTag is String) urlTag else ""
            if (url.isEmpty()) return@OnClickListener

            val titleStringResId = R.string.npres_auth_arena_terms_of_use_link
            val title = NUILocaleManager.localizedContext(applicationContext).getString(titleStringResId)
            with(loginViewDelegate) {
                showTermsAndPrivacyPolicyWeb(activity, url, title)
            }
        }

    /**
     * Ignored while progress is showing, so a running sign-in cannot be cancelled; otherwise a
     * LOGIN_USER_CANCELED result with the localized cancel text as both messages is dispatched,
     * which also dismisses, before the base handling runs.
     */
    override fun onBackPressed() {
        if (isShowingProgress()) {
            return
        }
        val context = NUILocaleManager.localizedContext(applicationContext)
        val errorText = context.getString(com.callalin.platform.ui.R.string.npres_logincancel)
        val loginResult = ToyLoginResult(
            NXToyErrorCode.LOGIN_USER_CANCELED.code, errorText, errorText, NXToyRequestTag.Login.value
        )
        dispatchSignInResult(loginResult)
        super.onBackPressed()
    }

    /**
     * A second click is dropped while progress shows, which prevents two sign-ins from running at
     * once.
     */
    override fun onClick(loginTypeInString: String) {
        if (isShowingProgress()) {
            ToyLog.d(Authentication.AUTHENTICATION, "Another Login operation is in progress..")
            return
        }

        // A tag that is not a number keeps LoginTypeNotLogined.value, and isValidLoginType then
        // decides both the log below and whether signInWithProviderCode proceeds.
        var loginType = NXToyLoginType.LoginTypeNotLogined.value
        try {
            loginType = loginTypeInString.toInt()
        } catch (e: Exception) {
            ToyLog.d(Authentication.AUTHENTICATION, "tag is not number type. exception:$e")
        }

        // The selection log is sent only for a valid type and only when the membership list
        // contains LoginTypeNexonPlay; for a chosen type of 3 the JSON carries memtype "3".
        if (NXToyLoginType.isValidLoginType(loginType) && shouldSendNexonPlayNxLog) {
            val nxLogParameter = mapOf(
                "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                "toyaccesstype" to "login",
                "memtype" to loginType.toString()
            )
            val nxLogParameterJson = NXPJsonUtil.toJsonString(nxLogParameter)
            NXPNXLog.sendNXLog("TOY_NXPlay_Login_AuthType_Select", nxLogParameterJson)
        }

        signInWithProviderCode(loginType)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val loginSelectView = binding.root as NUILoginSelectView
        // Rebuilds the membership buttons so they match the new configuration.
        loginSelectView.updateMembershipUI(activity)
    }

    override fun onResume() {
        super.onResume()
        // Tells the activity window that it has focus and is in touch mode.
        activity.window.setLocalFocus(true, true)

        // Sign in right away when only one provider is offered.
        if (immediatelySignInBlock != null) {
            immediatelySignInBlock?.invoke()
            immediatelySignInBlock = null
        }
    }

    private fun signInWithProviderCode(providerCode: Int) {
        // An invalid code is only logged: no result is dispatched and no progress shown, so the
        // dialog stays as it was.
        if (!NXToyLoginType.isValidLoginType(providerCode)) {
            ToyLog.d(Authentication.AUTHENTICATION, "login type is invalid!! loginType:$providerCode")
            return
        }
        // Progress is shown and the selector hidden before the delegate call; loginListener hides
        // progress again and restores the selector on failure.
        showProgress()
        val loginSelectView = binding.root as NUILoginSelectView
        loginSelectView.setLoginSelectLayoutVisibility(View.GONE)
        lastTriedProviderCode = providerCode
        val activity = this.activity
        loginViewDelegate.loginWithType(activity, providerCode, loginListener)
    }

    /**
     * Reuses loginListener, so the retried sign-in goes through the same success and error
     * handling; unlike signInWithProviderCode it leaves lastTriedProviderCode and the selector
     * visibility unchanged.
     */
    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        showProgress()
        with(loginViewDelegate) {
            signInWithPendingAuthenticationInfo(activity, loginListener)
        }
    }

    /**
     * Called when an error popup is confirmed or cancelled; in single-provider mode the error
     * becomes the dialog's result, with the message as both texts and the Login tag, otherwise
     * nothing happens and the selector stays open.
     */
    private fun handleSingleProvider(errorCode: Int, errorMessage: String) {
        if (isSingleProviderProvided) {
            val loginResult = ToyLoginResult(
                errorCode,
                errorMessage,
                errorMessage,
                NXToyRequestTag.Login.value
            )
            dispatchSignInResult(loginResult)
        }
    }

    /**
     * Cancel only closes the alert; the positive button opens the delegate's reset view, and a
     * non-success result from it is shown in an error popup.
     */
    private fun handleArenaPasswordResetError(activity: Activity) {
        val dialog = NUIAlertDialog(activity).apply {
            setTitle(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_password_reset_required_title))
            setMessage(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_password_reset_required_description))
            setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_password_reset_required_reset_password)) {
                loginViewDelegate.showResetPasswordViewForSModeUser(activity) { result ->
                    if (result.errorCode != AuthErrorCode.Success.value) {
                        showErrorPopup(activity, result)
                    }
                }
            }
            setNegativeButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_password_reset_required_cancel), null)
        }
        dialog.show()
    }

    /**
     * Same flow as the password-reset alert, but the positive button opens the reactivation view
     * for NMode users.
     */
    private fun handleArenaReactivationError(activity: Activity) {
        val dialog = NUIAlertDialog(activity).apply {
            setTitle(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_reactivation_required_title))
            setMessage(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_reactivation_required))
            setPositiveButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_reactivation_required_reactivate)) {
                loginViewDelegate.showResetPasswordViewForNModeUser(activity) { result ->
                    if (result.errorCode != AuthErrorCode.Success.value) {
                        showErrorPopup(activity, result)
                    }
                }
            }
            setNegativeButton(NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_auth_arena_reactivation_required_cancel), null)
        }
        dialog.show()
    }

    internal fun handleSignInError(activity: Activity, toyResult: NXToyResult) {
        // Maps the raw integer code to AuthErrorCode and handles each group differently; only
        // NsrrsCommonBlock dispatches the result directly here.
        val errorCode = AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)
        when (errorCode) {
            AuthErrorCode.UsingNpsnUserNeedResolve,
            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth,
            AuthErrorCode.InactiveAccount,
            AuthErrorCode.NeedToSwapWithCfToken,
            AuthErrorCode.ArenaAuthNeedEmailVerification,
            AuthErrorCode.NeedTurnstileVerification -> {
                // These codes sign in again with the pending authentication info, showing progress
                // again until loginListener is called.
                signInWithPendingAuthenticationInfo(activity)
            }

            AuthErrorCode.NeedChannelingAgree,
            AuthErrorCode.AuthBannedUser -> {
                showErrorPopup(activity, toyResult)
            }

            AuthErrorCode.NsrrsCommonBlock -> {
                dispatchSignInResult(toyResult)
            }

            AuthErrorCode.NsrrsBlockIdentityVerification -> {
                showBannedUserPopup(activity, toyResult)
                // In multi-provider mode the selector stays open behind the banned-user popup so
                // another provider can be chosen.
                if (isSingleProviderProvided) dismiss()
            }

            AuthErrorCode.ArenaAuthPasswordResetRequired -> {
                handleArenaPasswordResetError(activity)
            }

            AuthErrorCode.ArenaAuthReactivationRequired -> {
                handleArenaReactivationError(activity)
            }

            AuthErrorCode.NeedToCreateArenaAccount -> {
                // Hands the result to the migration flow, which can start an Arena sign-in.
                migrateLegacyToArenaAccount(toyResult)
            }

            // Only logged; a single-provider dialog is dismissed without calling the result
            // listener.
            AuthErrorCode.NoActionRequired -> {
                ToyLog.dd("No action required. errorCode:${toyResult.errorCode}")
                if (isSingleProviderProvided) {
                    dismiss()
                }
            }
            else -> {
                // Any other code, including unmapped ones, falls back to a generic error popup.
                showErrorPopup(activity, toyResult)
            }
        }
    }

    internal fun showErrorPopup(activity: Activity, result: NXToyResult) {
        showErrorPopup(activity, result.errorCode, result.errorText)
    }

    private fun showErrorPopup(activity: Activity, errorCode: Int, errorMessage: String) {
        // NotVerifiedKrpcUser shows the message alone; other codes append the code, so message
        // "Failed" with code 1234 shows "Failed(1234)".
        val message =
            if (errorCode == AuthErrorCode.NotVerifiedKrpcUser.value) errorMessage else "$errorMessage($errorCode)"
        val alertDialog = NUIAlertDialog(activity).apply {
            setMessage(message)

            // Confirming and cancelling both go to handleSingleProvider, so the result is the same
            // whichever way the popup is closed.
            setPositiveButton(
                NUILocaleManager.localizedContext(applicationContext).getString(R.string.confirm)
            ) {
                handleSingleProvider(errorCode, errorMessage)
            }

            setOnCancelListener(
                DialogInterface.OnCancelListener { _ ->
                    handleSingleProvider(errorCode, errorMessage)
                })
        }
        alertDialog.show()
    }

    private fun migrateLegacyToArenaAccount(result: NXToyResult) {
        val activity = activity
        // The provider that led to NeedToCreateArenaAccount is passed on; the success callback
        // signs in with LoginTypeNXArena, and the failure callback shows the code and text in an
        // error popup.
        val loginType = lastTriedProviderCode;

        loginViewDelegate.showArenaMigrationDialog(
            activity, result, loginType,
            {
                signInWithProviderCode(NXToyLoginType.LoginTypeNXArena.value)
            },
            { errorCode, errorText ->
                showErrorPopup(this@NUILoginSelectDialog.activity, errorCode, errorText)
            });
    }

    private fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        loginViewDelegate.showBannedUserPopup(activity, result)
    }

    /**
     * Progress is hidden right away on the calling thread; the rest runs in a MainScope coroutine,
     * so the view changes below happen on the main thread.
     */
    private val loginListener: (NXToyResult) -> Unit = { loginResult ->
        hideProgress()

        MainScope().launch {
            if (loginResult.errorCode == NXToyErrorCode.SUCCESS.code) {
                if (shouldSendNexonPlayNxLog) {
                    val nxLogParameter = mapOf(
                        "targettoyserviceid" to NXPApplicationConfigManager.getInstance().serviceId
                    )
                    val nxLogParameterJson = NXPJsonUtil.toJsonString(nxLogParameter)
                    NXPNXLog.sendNXLog("TOY_NXPlay_Login_Success", nxLogParameterJson)
                }
                dispatchSignInResult(loginResult)
            } else {
                val activity = this@NUILoginSelectDialog.activity
                val view = view
                val binding = binding.root as? NUILoginSelectView
                // If the dialog no longer has its activity or view, the failure is reported as a
                // user cancel through onBackPressed, which goes ahead because progress is already
                // hidden.
                if (activity == null || view == null || binding == null) {
                    onBackPressed()
                    return@launch
                }
                // The view and the selector are made visible again before error handling, so any
                // popup appears over a usable selector.
                view.visibility = View.VISIBLE
                binding.setLoginSelectLayoutVisibility(View.VISIBLE)
                handleSignInError(activity, loginResult)
            }
        }
    }

    /**
     * Each dispatch calls the listener first and then dismisses the dialog, which is why success,
     * cancel and single-provider errors all end here.
     */
    internal fun dispatchSignInResult(result: NXToyResult) {
        resultListener.onResult(result)
        dismiss()
    }

    /**
     * Read from the arguments on each access; true only when the membership list contains
     * LoginTypeNexonPlay, and false when the list is missing.
     */
    internal val shouldSendNexonPlayNxLog: Boolean
        get() {
            val membership = arguments.getIntegerArrayList(KEY_MEMBERSHIP_INFO) ?: emptyList()
            if (membership.contains(NXToyLoginType.LoginTypeNexonPlay.value)) return true
            return false
        }
}
