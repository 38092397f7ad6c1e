/*
 * Adapts the Naver login SDK into an auth plugin that reports through result-code listeners, and
 * into a sign-in and OAuth provider. The constructor reads client credentials from the application
 * config and initializes the SDK. Later calls read the SDK's shared login state and token. login
 * authenticates, then calls getUserInfo to fetch the profile id and email, and posts the resulting
 * bundle on the main thread; signIn turns that bundle into provider authentication info. Every
 * access token handed out is prefixed with "Bearer ".
 */
package com.callalin.platform.ui.auth.provider.naver

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.navercorp.nid.NaverIdLoginSDK
import com.navercorp.nid.oauth.NidOAuthErrorCode
import com.navercorp.nid.oauth.NidOAuthLogin
import com.navercorp.nid.oauth.NidOAuthLoginState
import com.navercorp.nid.oauth.OAuthLoginCallback
import com.navercorp.nid.profile.NidProfileCallback
import com.navercorp.nid.profile.data.NidProfileResponse
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.NXPOAuth
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

class NUINaver(applicationContext: Context) : NPAuthPlugin(applicationContext), NXPSignIn, NXPOAuth {

    companion object {
        private const val SERVICE_NAME = "naver"
        private const val BEARER_AUTHENTICATION_PREFIX = "Bearer "
    }

    /**
     * Construction throws if the client id, secret or name is empty, so the SDK is initialized
     * only with all three set, and no plugin instance exists without that initialization.
     */
    init {
        val config = NXPApplicationConfigManager.getInstance()
        val naverClientID = config.naverOAuthClientId
        val naverClientSecret = config.naverOAuthClientSecret
        val naverClientName = config.naverOAuthClientName

        if (naverClientID.isEmpty() || naverClientSecret.isEmpty() || naverClientName.isEmpty()) {
            throw Exception("Naver OAuth Client ID, Client Secret, Client Name must be set in AndroidManifest.xml")
        }
        NaverIdLoginSDK.showMarketLink = false
        NaverIdLoginSDK.initialize(applicationContext, naverClientID, naverClientSecret, naverClientName)
        ToyLog.it(
            Authentication.AUTHENTICATION, NXPIntegrationTestCode.ActivateNaverLogin,
            "NXPNaver(), clientID:${config.naverOAuthClientId}, clientSecret:***, clientName:${config.naverOAuthClientName}"
        )
    }

    /**
     * Reads the SDK's stored token and makes no network call. A null token gives
     * NAVERCHN_GET_TOKEN_FAILED, and a null listener gets nothing at all.
     */
    override fun getAccessToken(applicationContext: Context?, listener: NPAuthListener?) {
        val accessToken = NaverIdLoginSDK.getAccessToken()

        if (accessToken != null && listener != null) {
            val returnCode = NXToyErrorCode.SUCCESS.code
            val returnBundle = Bundle()
            // For a stored token "abc" the bundle holds "Bearer abc" under KEY_ACCESSTOKEN, the
            // same key and format getUserInfo uses.
            returnBundle.putString("KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX$accessToken")
            listener.onResult(returnCode, "", returnBundle)
            return
        }

        listener?.onResult(NXToyErrorCode.NAVERCHN_GET_TOKEN_FAILED.code, null, null)
    }

    override fun getFriends(applicationContext: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Reports the fixed code 90200 with "not supported" and no friend data; the SDK is never
        // consulted.
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun getProviderCode(): Int {
        return com.callalin.core.requestpostman.constants.NXToyLoginType.LoginTypeNaver.value
    }

    override fun getServiceName(): String {
        return SERVICE_NAME
    }

    override fun getUserInfo(applicationContext: Context?, listener: NPAuthListener?) {
        // A state other than OK is reported as NAVERCHN_TOKEN_EXPIRED without calling the profile
        // API, so a logged-out user never reaches the network here.
        if (isConnected() == false) {
            listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, "", null)
            return
        }

        val nidOAuthLogin = NidOAuthLogin()
        nidOAuthLogin.callProfileApi(object : NidProfileCallback<NidProfileResponse> {
            override fun onSuccess(response: NidProfileResponse) {
                ToyLog.dd("NaverIdLoginSDK callProfileApi onSuccess result:$response")
                listener?.run {
                    val returnCode = NXToyErrorCode.SUCCESS.code
                    val returnBundle = Bundle()
                    // The token is read again when the profile response arrives. If it is null the
                    // value is just "Bearer ". A missing profile id or email becomes an empty
                    // string rather than being left out.
                    returnBundle.putString("KEY_ACCESSTOKEN", "$BEARER_AUTHENTICATION_PREFIX${NaverIdLoginSDK.getAccessToken() ?: ""}")
                    returnBundle.putString("KEY_ID", response.profile?.id ?: "")
                    returnBundle.putString("KEY_EMAIL", response.profile?.email ?: "")
                    onResult(returnCode, "", returnBundle)
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                // httpStatus and message are ignored. The detail comes from the SDK's last
                // recorded error, and every profile failure, including onError routed here, maps
                // to NAVERCHN_TOKEN_EXPIRED.
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDescription = NaverIdLoginSDK.getLastErrorDescription()

                listener?.onResult(NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code, "${errorCode} ${errorDescription}", null)
            }

            override fun onError(errorCode: Int, message: String) {
                onFailure(errorCode, message)
            }
        })
    }

    /**
     * Same state test as isConnected, but delivered through the listener as SUCCESS or
     * NAVERCHN_NOT_CONNECTED.
     */
    override fun isConnect(applicationContext: Context?, listener: NPAuthListener?) {
        if (NaverIdLoginSDK.getState() == NidOAuthLoginState.OK) {
            listener?.onResult(NXToyErrorCode.SUCCESS.code, null, null)
        } else {
            listener?.onResult(NXToyErrorCode.NAVERCHN_NOT_CONNECTED.code, null, null)
        }
    }

    override fun isConnected(): Boolean {
        return NaverIdLoginSDK.getState() == NidOAuthLoginState.OK
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        NaverIdLoginSDK.authenticate(activity, object : OAuthLoginCallback {
            override fun onSuccess() {
                ToyLog.dd("NaverIdLoginSDK authenticate onSuccess")
                // The lambda acts as the NPAuthListener. A failed profile fetch after a successful
                // authentication is logged, and the caller only sees NAVERCHN_LOGIN_FAILED with an
                // empty detail and no bundle.
                getUserInfo(activity) { resultCode, errorDetail, bundle ->
                    if (NXToyErrorCode.SUCCESS.code != resultCode) {
                        ToyLog.e(
                            Authentication.AUTHENTICATION,
                            "Naver getUserInfo failed when login. resultCode: $resultCode, errorDetail: $errorDetail"
                        )
                        dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, "", null)
                    } else {
                        dispatchResult(NXToyErrorCode.SUCCESS.code, "", bundle)
                    }
                }
            }

            override fun onFailure(httpStatus: Int, message: String) {
                handleErrorResult()
            }

            override fun onError(errorCode: Int, message: String) {
                handleErrorResult()
            }

            // onFailure and onError share this path and both ignore their arguments, relying on
            // the SDK's last error code and description.
            fun handleErrorResult() {
                val errorCode = NaverIdLoginSDK.getLastErrorCode().code
                val errorDescription = NaverIdLoginSDK.getLastErrorDescription()

                ToyLog.dd("NaverIdLoginSDK authenticate onFailure errorCode:$errorCode, errorDesc:$errorDescription")

                val errorMsg = "naver errcode: $errorCode, errdesc: $errorDescription"
                // User cancellation and server access denial both become
                // NAVERCHN_LOGIN_USER_CANCELED. The single-task activity error becomes
                // NAVERCHN_FORCE_DESTROYED, and any other code becomes NAVERCHN_LOGIN_FAILED. Each
                // carries a message such as "naver errcode: <code>, errdesc: <description>".
                if (errorCode == NidOAuthErrorCode.CLIENT_USER_CANCEL.code || errorCode == NidOAuthErrorCode.SERVER_ERROR_ACCESS_DENIED.code) {
                    dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.code, errorMsg, null)
                } else if (errorCode == NidOAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.code) {
                    dispatchResult(NXToyErrorCode.NAVERCHN_FORCE_DESTROYED.code, errorMsg, null)
                } else {
                    dispatchResult(NXToyErrorCode.NAVERCHN_LOGIN_FAILED.code, errorMsg, null)
                }
            }

            // Each result is launched on a new main-dispatcher scope, so the listener runs
            // asynchronously on the main thread even when the SDK callback is already there.
            fun dispatchResult(resultCode: Int, errorDetail: String, bundle: Bundle?) {
                CoroutineScope(Dispatchers.Main).launch {
                    listener?.onResult(resultCode, errorDetail, bundle)
                }
            }
        })
    }

    override fun logout(applicationContext: Context?, listener: NPAuthListener?) {
        // Success is reported right after the SDK logout call, with no check of its outcome.
        NaverIdLoginSDK.logout()

        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    override fun refreshAccessToken(applicationContext: Context, callback: NXPOAuth.RefreshAccessTokenCallback) {
        // All refresh work and both callbacks run inside a coroutine on the main dispatcher, so
        // the callback is never invoked before this method returns.
        CoroutineScope(Dispatchers.Main).launch {
            val oauthLoginInstance = NidOAuthLogin()
            // A false refresh result reports NAVERCHN_TOKEN_EXPIRED with the SDK's last error code
            // as text and its description.
            if (oauthLoginInstance.refreshToken() == false) {
                callback.onFailure(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    NaverIdLoginSDK.getLastErrorCode().toString(),
                    NaverIdLoginSDK.getLastErrorDescription()
                )
                return@launch
            }

            val accessToken = NaverIdLoginSDK.getAccessToken()
            // The log shows "***" instead of the token, or an empty string when there is none.
            ToyLog.dd("NaverIdLoginSDK refreshAccessToken accessToken:${if (accessToken.isNullOrEmpty()) "" else "***"}")
            // A refresh that reports success but leaves no token is still treated as expired, so
            // onSuccess only ever receives a non-empty "Bearer " token.
            if (accessToken.isNullOrEmpty()) {
                callback.onFailure(
                    NXToyErrorCode.NAVERCHN_TOKEN_EXPIRED.code,
                    NaverIdLoginSDK.getLastErrorCode().toString(),
                    NaverIdLoginSDK.getLastErrorDescription()
                )
            } else {
                callback.onSuccess("$BEARER_AUTHENTICATION_PREFIX$accessToken")
            }
        }
    }

    override fun signIn(
        activity: Activity,
        listener: NXPProviderAuthenticationListener
    ) {
        // Reuses login. Any non-success code becomes an NXPAuthError whose two message arguments
        // both hold errorDetail.
        this.login(activity) { resultCode, errorDetail, bundle ->
            if (NXToyErrorCode.SUCCESS.code != resultCode) {
                listener.onFailure(NXPAuthError(resultCode, errorDetail, errorDetail))
                return@login
            }

            val userId = bundle?.getString("KEY_ID")
            // This is the "Bearer "-prefixed value written by getUserInfo. It is passed on as a
            // char array, and a null bundle yields null for all three fields.
            val authToken = bundle?.getString("KEY_ACCESSTOKEN", "")
            val email = bundle?.getString("KEY_EMAIL")
            // Only a masked email and a literal "pw" placeholder are logged, never the token.
            ToyLog.d(
                Authentication.AUTHENTICATION,
                "naver id:$userId , pw:pw, email:${NXStringUtil.getMaskedEmail(email)}"
            )
            listener.onSuccess(
                NXPProviderAuthenticationInfo(
                    NXToyLoginType.LoginTypeNaver.value,
                    userId,
                    authToken?.toCharArray(),
                    email
                )
            )
        }
    }
}
