/*
 * Connects the login screen's delegate calls to the account layer, mostly by forwarding each one
 * to the NXToyAuthManager singleton and handing its NXToyResult straight back to the caller's
 * listener. The Arena migration path has more logic. It casts the login result, installs that
 * result's guid and token as the session credential, and shows the migration dialog. It then
 * discards that credential on both dialog outcomes before calling the caller's callback. The
 * remaining methods open dialogs, a ban popup or a terms or policy web page.
 */
package kr.co.callalin.npaccount.auth

import android.app.Activity

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.board.NXBoardManager
import kr.co.callalin.npaccount.services.NXPBanUserHandler
import kr.co.callalin.toy.android.ui.auth.arena.migration.NUIArenaAccountMigrationDialog
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryAlertType
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog


class NXPLoginViewDelegateImpl : NUILoginViewDelegate {

    override fun changeAccount(activity: Activity, providerCode: Int, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().changeAccount(activity, providerCode) { loginListener(it) }
    }

    override fun deleteGuestUserId() {
        NXToyAuthManager.getInstance().deleteGuestUserId()
    }

    override fun deleteLocalCredential(activity: Activity) {
        NXToyAuthManager.getInstance().deleteLocalCredential(activity.applicationContext)
    }

    override fun disconnectAuthProvider(initialProviderCode: Int) {
        // The second argument is null, so no completion listener is registered and the caller
        // receives no result from this disconnect.
        NXToyAuthManager.getInstance().disconnectAuthProvider(initialProviderCode, null)
    }

    override fun internalSignOut(listener: NUILegacyListener?) {
        // With a null listener the sign-out still runs and its result is simply dropped.
        NXToyAuthManager.getInstance().internalSignOut {
            listener?.onResult(it)
        }
    }

    override fun loginWithType(activity: Activity, providerCode: Int, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().loginWithType(activity, providerCode) { loginListener(it) }
    }

    override fun showArenaMigrationDialog(
        activity: Activity,
        result: NXToyResult,
        lastTriedProviderCode: Int,
        successCallback: () -> Unit,
        failCallback: (Int, String) -> Unit
    ) {
        // Any other result type is logged and the method returns without calling successCallback
        // or failCallback, so the caller gets no answer at all.
        val signInResult = result as? ToyLoginResult ?: run {
            ToyLog.e("[LoginSelector] signInResult type is unexpected. resultClass:${result::class.java.name}")
            return
        }

        val authResult = signInResult.result

        // The new guid and token replace the session credential for as long as the dialog is open.
        // Both dialog outcomes below call onDiscardCredential, so the credential never outlives
        // the migration attempt.
        NXToySessionManager.getInstance().onUpdateCredential(
            NXPAuthRequestCredential(
                authResult.guid,
                authResult.token
            )
        )

        val prevGuid = authResult.prevGuid
        val prevMemberId = authResult.prevMemberId
        val prevMemberType = authResult.prevMemberType
        val token = authResult.token

        val dialog = NUIArenaAccountMigrationDialog.newInstance(
            activity,
            prevGuid,
            prevMemberId,
            prevMemberType,
            token,
            lastTriedProviderCode
        )

        dialog.callback = object : NUIArenaAccountMigrationDialog.Callback {
            override fun onComplete() {
                // The credential is discarded before successCallback runs, so the caller's
                // continuation always sees a session without the migration credential.
                NXToySessionManager.getInstance().onDiscardCredential()
                successCallback.invoke()
            }

            override fun onFailure(errorCode: Int, errorMessage: String?) {
                NXToySessionManager.getInstance().onDiscardCredential()
                // A null errorMessage becomes an empty string because failCallback only accepts a
                // non-null String.
                failCallback.invoke(errorCode, errorMessage ?: "")
            }
        }

        dialog.showDialog(activity, "NUIArenaAccountMigrationDialog")
    }

    override fun showBannedUserPopup(activity: Activity, result: NXToyResult) {
        // Both callback arguments are ignored; onResult alone decides and shows the popup for the
        // given result.
        NXPBanUserHandler(activity) { _, _ ->

        }.onResult(result)
    }

    override fun showLoginHistoryDialog(activity: Activity) {
        // The alert type is fixed to AGREE whenever this delegate opens the login history dialog.
        NXPLoginHistoryDialog.newInstance(
            activity,
            NXPLoginHistoryAlertType.AGREE
        ).showDialog(activity, "NPDialogBase")
    }

    override fun showResetPasswordViewForNModeUser(activity: Activity, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().showResetPasswordViewForNModeUser(activity) { loginListener(it) }
    }

    override fun showResetPasswordViewForSModeUser(activity: Activity, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().showResetPasswordViewForSModeUser(activity) { loginListener(it) }
    }

    override fun showTermsAndPrivacyPolicyWeb(activity: Activity, clickedText: String, termsLinkText: String) {
        // Only an exact match with termsLinkText opens the terms URL. For example, clickedText
        // "Privacy" with termsLinkText "Terms" opens the policy URL, and so does any other text,
        // including an empty string.
        val url = if (clickedText == termsLinkText) NXPArenaUtil.getTermURL() else NXPArenaUtil.getPolicyURL()
        val nxpWebInfo = NXPWebInfo(url).apply {
            // The web view is opened without its title bar.
            setTitleBar(false)
        }
        NXBoardManager.getInstance().showWeb(activity, nxpWebInfo, true, null)
    }

    override fun signInWithAuthInfo(activity: Activity, authInfo: NXPProviderAuthenticationInfo, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().postSignInRequest(
            authInfo,
            activity
        ) { loginListener(it) }
    }

    override fun signInWithPendingAuthenticationInfo(activity: Activity, loginListener: (NXToyResult) -> Unit) {
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity) { loginListener(it) }
    }

    override fun signOut(activity: Activity, listener: NUILegacyListener?) {
        NXToyAuthManager.getInstance().logout(activity) {
            listener?.onResult(it)
        }
    }
}
