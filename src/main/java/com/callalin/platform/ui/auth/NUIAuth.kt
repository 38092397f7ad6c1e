/*
 * Runs a parental identity check for the signed-in user and reports the outcome through a
 * callback. A user whose session type is a main provider type gets a web token from NXPAuth, and
 * that token opens the Insign verification page for the parent. On all three failure routes (not a
 * main user, token failure, page failure), an error dialog is shown first, and onFailure runs only
 * from that dialog's confirm or cancel handler. Success goes straight to onSuccess with the key
 * returned by the page.
 */
package com.callalin.platform.ui.auth

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

class NUIAuth
{
    interface VerifyParentalIdentityCallback
    {
        fun onSuccess(iivKey: String)
        fun onFailure(error: NUIError)
    }

    // confirmBlock is wired to both the positive button and cancel, such as a back press, so the
    // caller's follow-up runs whichever of these the user picks.
    internal fun showConfirmDialog(activity: Activity, message: String, confirmBlock: () -> Unit)
    {
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm))
        {
            confirmBlock.invoke()
        }
        dialog.setOnCancelListener { confirmBlock.invoke() }
        dialog.show()
    }

    fun verifyParentalIdentity(activity: Activity, callback: VerifyParentalIdentityCallback)
    {
        // A missing session or session type counts as not a main user, which sends guests and
        // logged-out users to the else branch.
        val isValidMainUser = NXToySessionManager.getInstance().validSession?.type?.let { NXToyLoginType.isMainProviderType(it) } ?: false
        if(isValidMainUser)
        {
            NXPAuth.issueWebToken(object: NXPAuth.EncryptForIdentityVerificationCallback
            {
                override fun onComplete(state: String, webToken: String)
                {
                    val insignPage = NUIInsignIdentityVerification()

                    // These local functions are passed to showPage as function references, and
                    // they capture activity and callback.
                    fun handleSuccess(iivKey: String)
                    {
                        callback.onSuccess(iivKey)
                    }

                    fun handleFailure(error: NUIError)
                    {
                        // A user cancel is remapped to the VerifyParentalIdentityCancel code, with
                        // one localized message used as both message and detail. Any other error
                        // keeps its own code, message and detail.
                        val reportError = when(error.code == AuthErrorCode.UserCancel.value)
                        {
                            true -> {
                                val reportErrorMessage = NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message)
                                NUIError(AuthErrorCode.VerifyParentalIdentityCancel.value, reportErrorMessage, reportErrorMessage)
                            }
                            else -> NUIError(error.code, error.message, error.detail)
                        }

                        // The dialog shows the message followed by the code in parentheses; for
                        // example, message "M" with code 5 appears as "M (5)".
                        showConfirmDialog(activity, "${reportError.message} (${reportError.code})")
                        {
                            callback.onFailure(reportError)
                        }
                    }
                    insignPage.showPage(activity, NUIInsignIdentityVerification.Target.PARENT, state, webToken, ::handleSuccess, ::handleFailure)
                }

                override fun onFailure(error: NXPError)
                {
                    // The token error text is never shown to the user. A generic retry message
                    // fills both message and detail, and the raw errorText goes only to the error
                    // log.
                    val errorMessage = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_error_retry_message)
                    showConfirmDialog(activity, "$errorMessage (${error.errorCode})")
                    {
                        callback.onFailure(NUIError(
                            code = error.errorCode,
                            message = errorMessage,
                            detail = errorMessage
                        ))
                    }

                    ToyLog.e(Authentication.AUTHENTICATION, "[Fail] issueWetToken. errorCode:${error.errorCode} errorText:${error.errorText}")
                }
            })
        }
        else
        {
            // This path makes no network call; the user sees the localized message and code, and
            // dismissing the dialog reports the failure.
            val notMainUserErrorCode = AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value
            val notMainUserErrorMessage = NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            showConfirmDialog(activity, "$notMainUserErrorMessage ($notMainUserErrorCode)")
            {
                callback.onFailure(NUIError(notMainUserErrorCode, notMainUserErrorMessage, notMainUserErrorMessage))
            }
        }
    }
}
