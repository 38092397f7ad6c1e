/*
 * Runs account switching for an account menu and publishes each finished outcome to loginResult
 * for observers. requestSignIn records the provider of the current session and the provider being
 * tried, then asks loginViewDelegate to change account. The result goes to handleSignInResult.
 * Success results are published either at once or after a confirmation dialog. Failures are mapped
 * through AuthErrorCode to a retry with pending authentication info, an Arena migration, a popup
 * or a sign-out. The two provider-code fields are shared state read by later branches, and
 * loginViewDelegate must be assigned before any method runs.
 */
package com.callalin.platform.ui.auth.accountmenu.util

import android.app.Activity
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXPSignInResultType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.terms.NXPTermsManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

internal class NUIAccountMenuDialogModel {
    /**
     * Every flow calls through this delegate, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loginViewDelegate: NUILoginViewDelegate

    /**
     * Set to true before each sign-in or sign-out request and back to false in that request's
     * callback.
     */
    val isLoading = ObservableBoolean(false)

    /**
     * The only output of this model: confirmed successes, NsrrsCommonBlock failures and sign-out
     * outcomes all end here, while popup-only paths never set it.
     */
    val loginResult = ObservableField<ToyLoginResult>()

    /**
     * Holds the session's provider from the latest requestSignIn; the pending-info retry leaves it
     * unchanged, so retried results are judged against the account that was active before the
     * switch.
     */
    private var initialProviderCode: Int = NXToyLoginType.LoginTypeNotLogined.value
    /**
     * Read by the Beanfun linking branch and passed to the Arena migration dialog.
     */
    private var lastTriedProviderCode: Int = initialProviderCode

    fun requestSignIn(activity: Activity, loginType: NXToyLoginType) {
        isLoading.set(true)

        // Captured before changeAccount is called, so later branches compare against the account
        // being switched away from.
        initialProviderCode = NXToySessionManager.getInstance().session.type
        lastTriedProviderCode = loginType.value

        loginViewDelegate.changeAccount(activity, loginType.value) { toyResult: NXToyResult ->
            handleSignInResult(activity, toyResult)
        }
    }

    private fun signInWithPendingAuthenticationInfo(activity: Activity) {
        isLoading.set(true)

        // The retry result goes back through handleSignInResult, so a repeated failure is
        // classified again.
        loginViewDelegate.signInWithPendingAuthenticationInfo(activity) { toyResult: NXToyResult ->
            handleSignInResult(activity, toyResult)
        }
    }

    private fun handleSignInResult(activity: Activity, toyResult: NXToyResult) {
        // Cleared first so that every branch, including those that only open a dialog, leaves
        // loading off; retry branches set it again.
        isLoading.set(false)

        // Both checks must pass: a success code on a result that is not a ToyLoginResult is
        // treated as an error.
        if ((NXToyErrorCode.SUCCESS.value == toyResult.errorCode) && toyResult is ToyLoginResult) {
            // A previous PlayNow account has its local credential deleted on any success, before
            // the result type is checked.
            if (NXToyLoginType.LoginTypePlayNow.value == initialProviderCode) {
                loginViewDelegate.deleteLocalCredential(activity)
            }

            // For example, Changed opens a dialog and publishes on confirm or cancel, whereas an
            // unlisted type is published at once.
            when (toyResult.result.loginResultType) {
                NXPSignInResultType.Changed.value -> {
                    showAccountChangeAlertDialog(activity, toyResult)
                }
                NXPSignInResultType.Linked.value -> {
                    if (NXToyLoginType.LoginTypePlayNow.value == initialProviderCode) {
                        showAccountLinkAlertDialog(activity, toyResult)
                    } else {
                        // A link made while trying Beanfun detaches the previous provider: a guest
                        // loses its guest user id, and any other provider is disconnected by its
                        // code.
                        if (NXToyLoginType.LoginTypeBeanfun.value == lastTriedProviderCode) {
                            if (initialProviderCode == NXToyLoginType.LoginTypeGuest.value) {
                                loginViewDelegate.deleteGuestUserId()
                            } else {
                                loginViewDelegate.disconnectAuthProvider(initialProviderCode)
                            }
                        }
                        loginResult.set(toyResult)
                    }
                }
                else -> {
                    loginResult.set(toyResult)
                }
            }
        } else {
            handleSignInError(activity, toyResult)
        }
    }

    /**
     * Replaces the failed link result with a new ToyLoginResult that carries the sign-out error
     * code and request tag and has empty strings, so observers learn the sign-out outcome.
     */
    private fun internalSignOutAndDispatch() {
        isLoading.set(true)

        loginViewDelegate.internalSignOut(object : NUILegacyListener {
            override fun onResult(toyResult: NXToyResult) {
                isLoading.set(false)

                loginResult.set(ToyLoginResult(toyResult.errorCode, "", "", toyResult.requestTag))
            }
        })
    }

    private fun handleSignInError(activity: Activity, toyResult: NXToyResult) {
        // Codes that match no listed case fall to the else branch and get the generic error popup.
        when (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)) {
            AuthErrorCode.UsingNpsnUserNeedResolve -> {
                handleNeedResolvingError(activity)
            }

            AuthErrorCode.InactiveAccount,
            AuthErrorCode.WithdrawalProcessingByTheUser,
            AuthErrorCode.NeedAuth,
            -> {
                signInWithPendingAuthenticationInfo(activity)
            }

            AuthErrorCode.NsrrsBlockIdentityVerification -> {
                showBannedUserPopup(activity, toyResult)
            }

            AuthErrorCode.NsrrsCommonBlock -> {
                // Published as it arrives, leaving it to the observer to present the block.
                loginResult.set(toyResult as ToyLoginResult)
            }

            AuthErrorCode.NeedToCreateArenaAccount -> {
                migrateLegacyToArenaAccount(activity, toyResult)
            }

            // Listed explicitly, but these codes end up the same way as the else branch.
            AuthErrorCode.AuthBannedUser,
            AuthErrorCode.NeedChannelingAgree,
            -> {
                showErrorPopup(activity, toyResult)
            }

            else -> {
                showErrorPopup(activity, toyResult)
            }
        }
    }

    private fun handleNeedResolvingError(activity: Activity) {
        // Under MIMETOR, a guest who hits this error only sees an explanatory dialog and no retry
        // is made. This path never sets loginResult, so observers receive nothing.
        if (NXPAuthenticationEnvironment.MIMETOR == NXPService.authenticationEnvironment && NXToyLoginType.LoginTypeGuest.value == initialProviderCode) {
            // Strings come from a localized application context, not from the activity's own
            // resources.
            val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
            val message = localizedContext.getString(R.string.npres_beanfun_account_already_exist_game_data)
            val description = localizedContext.getString(R.string.npres_link_another_beanfun_account)

            val confirm = localizedContext.getString(R.string.confirm)

            val alertDialog = NUIAlertDialog(activity)
            alertDialog.setMessage("$message\n$description")
            alertDialog.setPositiveButton(confirm) {  }
            alertDialog.show()
        } else {
            signInWithPendingAuthenticationInfo(activity)
        }
    }

    /**
     * On success the delegate's callback restarts sign-in with NXArena, and that call overwrites
     * both provider-code fields.
     */
    private fun migrateLegacyToArenaAccount(activity: Activity, toyResult: NXToyResult) {
        loginViewDelegate.showArenaMigrationDialog(
            activity,
            toyResult,
            lastTriedProviderCode,
            {
                requestSignIn(activity, NXToyLoginType.LoginTypeNXArena)
            },
            { errorCode, errorMessage ->
                showErrorPopup(activity, errorCode, errorMessage)
            },
        )
    }

    /**
     * The result is published on both confirm and cancel, so dismissing the dialog still delivers
     * it.
     */
    private fun showAccountChangeAlertDialog(activity: Activity, toyResult: ToyLoginResult) {
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
        val confirm = localizedContext.getString(R.string.confirm)
        val description = localizedContext.getString(R.string.npres_account_menu_desc_login_success)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(description)
        alertDialog.setPositiveButton(confirm) {
            loginResult.set(toyResult)
        }

        alertDialog.setOnCancelListener {
            loginResult.set(toyResult)
        }
        alertDialog.show()
    }

    private fun showAccountLinkAlertDialog(activity: Activity, toyResult: ToyLoginResult) {
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
        val confirm = localizedContext.getString(R.string.confirm)
        val description = localizedContext.getString(R.string.npres_nexon_account_link_completion_msg)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(description)
        alertDialog.setPositiveButton(confirm) {
            loginResult.set(toyResult)
        }

        alertDialog.setOnCancelListener {
            loginResult.set(toyResult)
        }
        alertDialog.show()
    }

    private fun showBannedUserPopup(activity: Activity, toyResult: NXToyResult) {
        loginViewDelegate.showBannedUserPopup(activity, toyResult)
    }

    /**
     * The terms branch can only be reached with a failed result, because successes never reach
     * this method; a Linked failure with terms not all agreed leads to a sign-out instead of a
     * plain message.
     */
    private fun showErrorPopup(activity: Activity, toyResult: NXToyResult) {
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        if (toyResult is ToyLoginResult) {
            val loginResultData = toyResult.result
            val termsAgree = loginResultData.termsAgree
            if ((NXPSignInResultType.Linked.value == loginResultData.loginResultType) && !NXPTermsManager.getInstance().didCheckAllTerms(termsAgree)) {
                val confirm = localizedContext.getString(R.string.confirm)
                val description = localizedContext.getString(R.string.npres_account_link_additional_terms_agreement_fail_message)

                val alertDialog = NUIAlertDialog(activity)
                alertDialog.setMessage(description)
                alertDialog.setPositiveButton(confirm) {
                    internalSignOutAndDispatch()
                }

                alertDialog.setOnCancelListener {
                    internalSignOutAndDispatch()
                }
                alertDialog.show()
                return
            }
        }

        // Fallback for every other case: shows the result's own error text and code.
        showErrorPopup(activity, toyResult.errorCode, toyResult.errorText)
    }

    private fun showErrorPopup(activity: Activity, errorCode: Int, errorMessage: String) {
        // For example, the message "Failed" with code 1234 is shown as "Failed(1234)".
        val message = errorMessage + "(" + errorCode + ")"
        val localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
        val confirm = localizedContext.getString(R.string.confirm)

        val alertDialog = NUIAlertDialog(activity)
        alertDialog.setMessage(message)
        // The button only closes the dialog and nothing is published, so loginResult observers get
        // no notice of this failure.
        alertDialog.setPositiveButton(confirm) {  }
        alertDialog.show()
    }
}
