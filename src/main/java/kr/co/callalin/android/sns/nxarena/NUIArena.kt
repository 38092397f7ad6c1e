/*
 * Supplies an authentication plugin for the arena login type that collects credentials through a
 * dialog and answers most other plugin calls with fixed results. A call to signIn goes through
 * login, which shows the dialog and passes its result code, message and bundle on to a listener.
 * On success, signIn reads the email and password from that bundle and wraps them in provider
 * authentication info. On any other code, it reports a failure instead. The isConnect, logout and
 * getAccessToken methods report success without checking any state, and getFriends reports a fixed
 * code.
 */
package kr.co.callalin.android.sns.nxarena

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin
import kr.co.callalin.android.sns.nxarena.ui.NXPArenaLoginDialog

class NUIArena(applicationContext: Context?) : NPAuthPlugin(applicationContext), NXPSignIn {
    override fun getProviderCode(): Int = NXToyLoginType.LoginTypeNXArena.value

    override fun getServiceName(): String = SERVICE_NAME

    /**
     * Reports success with an empty bundle without checking any session, and getUserInfo returns
     * exactly this result.
     */
    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, null, Bundle())
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        NXPArenaLoginDialog.newInstance(activity)
            .apply {
                // The dialog's result is forwarded unchanged, and it is dropped when no listener
                // is given.
                setResultListener(NPAuthListener { code, message, bundle ->
                    listener?.onResult(code, message, bundle)
                })
            }.also {
                it.showDialog(activity, "NXPArenaLoginDialog")
            }
    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, null, null)
    }

    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        // The token keys are present, but each holds an empty string.
        listener?.onResult(AuthErrorCode.Success.value, null, Bundle().apply {
            putString("KEY_ACCESSTOKEN", "")
            putString("KEY_SECRETTOKEN", "")
        })
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        isConnect(applicationContext, NPAuthListener { code, message, bundle ->
            listener?.onResult(code, message, bundle)
        })
    }

    override fun getFriends(
        applicationContext: Context?,
        nextPage: Boolean,
        listener: NPAuthFriendsListener?
    ) {
        // Reports fixed code 90200 with false and a null friends list, and the nextPage flag is
        // not used.
        listener?.onResult(90200, null, false, null)
    }

    companion object {
        /**
         * These are the bundle keys that signIn reads from the dialog's success result.
         */
        const val KEY_PASSWORD_TO_PASS_BUNDLE = "KEY_PASSWORD"
        const val KEY_EMAIL_ID_TO_PASS_BUNDLE = "KEY_EMAIL_ID"
        const val CODE_CLOSE_CLICK = 90203
        const val CODE_BACK_CLICK = 90204
        private const val SERVICE_NAME = "Arena"
    }

    override fun isConnected(): Boolean = false


    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        this.login(activity) { code, msg, extras ->
            if (AuthErrorCode.Success.value == code) {
                // A missing bundle or key becomes an empty string rather than null.
                val email = extras?.getString(KEY_EMAIL_ID_TO_PASS_BUNDLE) ?: ""
                val password = extras?.getString(KEY_PASSWORD_TO_PASS_BUNDLE) ?: ""
                // The email is kept as emailId only when it passes isValidEmail, so an email of
                // "abc" gives an emailId of "".
                val emailId = if (email.isValidEmail()) email else ""
                val providerInfo = NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNXArena.value,
                    email,
                    password.toCharArray(),
                    emailId
                )
                listener.onSuccess(providerInfo)
            } else {
                // The same msg fills both text fields of the error.
                listener.onFailure(
                    NXPAuthError(
                        code,
                        msg,
                        msg
                    )
                )
            }
        }
    }

}
