// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), which is not served: only the members the SDK calls.
package com.navercorp.nid

import android.app.Activity
import android.content.Context
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import java.util.UUID

/**
 * The Naver login of the app. The user of this machine has a Naver account and approves the app on the login
 * screen (unless StandInNaverUser says the user gives up); a login issues a new access token.
 */
object NaverIdLoginSDK {
    var showMarketLink: Boolean = true
    private var clientId: String? = null
    private var accessToken: String? = null
    private var lastErrorCode: NidOAuthErrorCode = NidOAuthErrorCode.NONE
    private var lastErrorDescription: String? = null

    fun initialize(context: Context, clientId: String, clientSecret: String, clientName: String) {
        this.clientId = clientId
    }

    fun authenticate(activity: Activity, callback: OAuthLoginCallback) {
        if (clientId == null) {
            fail(NidOAuthErrorCode.CLIENT_ERROR_NO_CLIENTID, "not initialized")
            callback.onError(-1, "not initialized")
            return
        }
        if (StandInNaverUser.cancels) {
            fail(NidOAuthErrorCode.CLIENT_USER_CANCEL, "user_cancel")
            callback.onFailure(200, "user_cancel")
            return
        }
        accessToken = UUID.randomUUID().toString().replace("-", "")
        lastErrorCode = NidOAuthErrorCode.NONE
        lastErrorDescription = null
        callback.onSuccess()
    }

    private fun fail(code: NidOAuthErrorCode, description: String) {
        lastErrorCode = code
        lastErrorDescription = description
    }

    fun getAccessToken(): String? = accessToken

    fun getState(): NidOAuthLoginState = if (accessToken != null) NidOAuthLoginState.OK else NidOAuthLoginState.NEED_LOGIN

    fun getLastErrorCode(): NidOAuthErrorCode = lastErrorCode

    fun getLastErrorDescription(): String? = lastErrorDescription

    fun logout() {
        accessToken = null
    }
}
