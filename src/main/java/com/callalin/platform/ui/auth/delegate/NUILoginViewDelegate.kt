/*
 * Declares the actions that login views call to start sign-in, account switching, sign-out,
 * password reset and related dialogs, leaving all of the work to an implementing class.
 */
package com.callalin.platform.ui.auth.delegate

import android.app.Activity
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * Login and account actions the login views call on. Each flow answers its NXToyResult through the
 * given callback; a sign-out's listener may be null.
 */
interface NUILoginViewDelegate {
    /**
     * Starts a login with the given provider code; the outcome arrives only through loginListener.
     */
    fun loginWithType(activity: Activity, providerCode: Int, loginListener: (NXToyResult) -> Unit)

    fun signOut(activity: Activity, listener: NUILegacyListener?)

    fun internalSignOut(listener: NUILegacyListener?)

    fun disconnectAuthProvider(initialProviderCode: Int)

    fun showBannedUserPopup(activity: Activity, result: NXToyResult)

    /**
     * Signs in with provider authentication info the caller already holds, rather than with a
     * provider code.
     */
    fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, loginListener: (NXToyResult) -> Unit)

    fun changeAccount(activity: Activity, providerCode: Int, loginListener: (NXToyResult) -> Unit)

    fun showResetPasswordViewForNModeUser(activity: Activity, loginListener: (NXToyResult) -> Unit)

    fun showResetPasswordViewForSModeUser(activity: Activity, loginListener: (NXToyResult) -> Unit)

    fun signInWithPendingAuthenticationInfo(activity: Activity, loginListener: (NXToyResult) -> Unit)

    fun deleteLocalCredential(activity: Activity)

    fun deleteGuestUserId()

    fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String)

    fun showLoginHistoryDialog(activity: Activity)

    /**
     * Answers through two callbacks instead of one NXToyResult listener: successCallback with no
     * arguments, or failCallback with an Int and a String.
     */
    fun showArenaMigrationDialog(
        activity: Activity,
        result: NXToyResult,
        lastTriedProviderCode: Int,
        successCallback: () -> Unit,
        failCallback: (Int, String) -> Unit
    )
}
