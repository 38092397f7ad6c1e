/*
 * Adapts LINE login to both NPAuthPlugin and NXPSignIn. login runs the web OAuth flow through
 * NUILineWebOAuthHelper on the main scope and maps its numeric result to NXToyErrorCode values.
 * signIn wraps login and turns a success bundle into NXPProviderAuthenticationInfo. The status,
 * token and user-info calls report success with empty data, while getFriends reports an error.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUILineLogin constructor(
    context: Context,
) : NPAuthPlugin(context), NXPSignIn {
    override fun getServiceName(): String = "line"

    override fun getProviderCode(): Int = NXToyLoginType.LoginTypeLine.value

    /**
     * Unsupported.
     */
    override fun isConnect(
        applicationContext: Context,
        listener: NPAuthListener?,
    ) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    override fun isConnected(): Boolean = true

    /**
     * Unsupported.
     */
    override fun getAccessToken(
        applicationContext: Context,
        listener: NPAuthListener?,
    ) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    /**
     * Unsupported.
     */
    override fun getUserInfo(
        applicationContext: Context,
        listener: NPAuthListener?,
    ) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", bundleOf())
    }

    /**
     * Unsupported.
     */
    override fun getFriends(
        applicationContext: Context,
        nextPage: Boolean,
        listener: NPAuthFriendsListener?,
    ) {
        // 90200 comes back with a fixed message and no friend list, unlike the other stubs, which
        // report SUCCESS.
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun login(
        activity: Activity,
        listener: NPAuthListener,
    ) {
        // login returns at once, and the listener is called later from the coroutine launched on
        // MainScope.
        MainScope().launch {
            val lineWebOAuthHelper = NUILineWebOAuthHelper(providerCode = getProviderCode())

            val lineLoginResult: Pair<Int, Bundle?> = lineWebOAuthHelper.doLineLogin(activity)
            // 200, 400 and 0 match the codes NUILineWebOAuthCustomTabActivity sets (0 is
            // Activity.RESULT_CANCELED), and any other code falls through without calling the
            // listener.
            when (lineLoginResult.first) {
                200 -> {
                    listener.onResult(
                        NXToyErrorCode.SUCCESS.code,
                        "line login success",
                        lineLoginResult.second,
                    )
                }
                400 -> {
                    listener.onResult(NXToyErrorCode.LINE_LOGIN_FAILED.code, "line login failed", null)
                }
                0 -> {
                    listener.onResult(NXToyErrorCode.LINE_LOGIN_USER_CANCELED.code, "line login cancelled", null)
                }
            }
        }
    }

    override fun logout(
        applicationContext: Context,
        listener: NPAuthListener?,
    ) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, null, null)
    }

    override fun signIn(
        activity: Activity,
        listener: NXPProviderAuthenticationListener,
    ) {
        // signIn relies on login's callback: every non-SUCCESS code becomes an NXPAuthError, with
        // the message used for both texts.
        login(activity) { code, message, data ->
            if (code != NXToyErrorCode.SUCCESS.code) {
                listener.onFailure(NXPAuthError(code, message, message))
                return@login
            }

            // These keys are the ones NUILineWebOAuthDataHandler puts in the bundle when the
            // response has both a token and a userId, and a missing key yields an empty string.
            val id = data.getString("KEY_ID", "")
            val accessToken = data.getString("KEY_ACCESSTOKEN", "")
            // The token is handed over as a char array, and the last field is left null.
            val providerCode = NXToyLoginType.LoginTypeLine.value
            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    providerCode,
                    id,
                    accessToken.toCharArray(),
                    null,
                ),
            )
        }
    }
}
