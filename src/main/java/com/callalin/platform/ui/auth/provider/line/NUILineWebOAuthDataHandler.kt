/*
 * Builds the LINE OAuth 2.1 authorize URI from app configuration and parses the redirect's query
 * string into a result Bundle. The login URI passes through NXPOAuthProvider.endpoint before use.
 * The parser writes either KEY_ACCESSTOKEN and KEY_ID or an error flag.
 */
package com.callalin.platform.ui.auth.provider.line

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil
import kr.co.callalin.android.sns.NXPOAuthProvider

@Suppress("ktlint:standard:property-naming")
internal class NUILineWebOAuthDataHandler(private val context: Context) {
    companion object {
        const val KEY_RESPONSE_TOKEN = "token"
        const val KEY_RESPONSE_USER_ID = "userId"
        const val KEY_RESPONSE_ERROR = "error"

        private const val PATH_CALLBACK_URI = "/auth/callback/line.nx"
    }

    private val accessUrl = "access.line.me"
    private val responseType = "code"
    private val scope = "profile openid"

    private fun clientId(): String {
        val channelId = NXPApplicationConfigManager.getInstance().lineLoginChannelId

        return channelId
    }

    private fun redirectUri(): String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt) + PATH_CALLBACK_URI

    /**
     * Computed once per handler as the config clientId, a colon and the package name, then
     * Base64-encoded when put in the query.
     */
    private val state by lazy {
        NXPApplicationConfigManager.getInstance().clientId + ":" + context.packageName
    }

    /**
     * line web login uri 를 생성하여 반환함
     */
    fun createLoginUri(): Uri {
        val uri =
            Uri
                .Builder()
                .scheme("https")
                .authority(accessUrl)
                .appendPath("oauth2")
                .appendPath("v2.1")
                .appendPath("authorize")
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("client_id", clientId())
                .appendQueryParameter("redirect_uri", redirectUri())
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state.base64EncodeStr())
                .build()
        ToyLog.dd("line login uri: $uri")

        // LINE's host as the game reaches it (the OAuth host setting may stand in for it)
        return Uri.parse(NXPOAuthProvider.endpoint(uri.toString()))
    }

    /**
     * line web login 결과인 data 값을 바탕으로 결과를 Bundle 에 담아 반환함
     */
    fun createLoginResult(dataQueryString: String): Bundle {
        // Success and failure never share keys, so callers test for KEY_ACCESSTOKEN and KEY_ID
        // rather than for the error flag.
        val loginResult = Bundle()
        val queryParams = NXPStringUtil.parseQueryString(dataQueryString)

        // An error parameter wins even when token and userId are also present, and a response
        // lacking either of those is flagged as an error too.
        if (queryParams.containsKey("error")) {
            loginResult.putBoolean("error", true)
            ToyLog.e(Authentication.AUTHENTICATION, "line login failed due to: ${queryParams["error"]}")
        } else if (queryParams.containsKey(KEY_RESPONSE_TOKEN) && queryParams.containsKey(KEY_RESPONSE_USER_ID)) {
            loginResult.putString("KEY_ACCESSTOKEN", queryParams[KEY_RESPONSE_TOKEN])
            loginResult.putString("KEY_ID", queryParams[KEY_RESPONSE_USER_ID])
        } else {
            ToyLog.e(Authentication.AUTHENTICATION, "line login result parse error")
            loginResult.putBoolean("error", true)
        }

        return loginResult
    }

    /**
     * Takes the text after the first '?', or the whole string if there is none. For example,
     * ...?token=abc&userId=u1 yields KEY_ACCESSTOKEN abc and KEY_ID u1.
     */
    fun createLoginResult(data: Uri): Bundle {
        val dataString = data.toString()
        return createLoginResult(dataString.substringAfter("?"))
    }
}
