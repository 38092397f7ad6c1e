/*
 * Signs a user in with beanfun and returns an access token through NPAuthListener or, via signIn,
 * through NXPProviderAuthenticationListener. login reads the client id and game name from
 * NXPApplicationConfigManager. It then either launches the beanfun app with a JSON request in an
 * intent extra and waits for its activity result, or, when no app handles that intent, shows
 * NUIBeanfunLoginWebDialog on the beanfun web login page. Both paths put the token under
 * KEY_ACCESSTOKEN in the result Bundle, which signIn unpacks. Friends, token, user info, logout
 * and connection calls answer at once with fixed results.
 */
package kr.co.callalin.android.sns.beanfun

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.util.NXJsonUtil
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin
import kr.co.callalin.android.sns.NXPOAuthProvider
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.NXToyLocaleManager

import org.json.JSONObject

class NUIBeanfun(applicationContext: Context) : NPAuthPlugin(applicationContext), NXPSignIn {
    companion object {
        /**
         * Request code passed to startActivityForResult; the result callback is registered under
         * the same code so the app's reply can be matched to this login.
         */
        private const val REQ_BEANFUN_LOGIN = 0xBEAF
        private const val SERVICE_NAME = "beanfun"
    }

    override fun getProviderCode() = NXToyLoginType.LoginTypeBeanfun.value

    override fun getServiceName() = SERVICE_NAME

    /**
     * No token is kept between calls, so this always reports success with an empty
     * KEY_ACCESSTOKEN; a real token comes only from login.
     */
    override fun getAccessToken(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", Bundle().apply {
            putString("KEY_ACCESSTOKEN", "")
        })
    }

    override fun getFriends(applicationContext: Context, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        // Friends lists are not offered for this provider; the fixed code 90200 and a false
        // next-page flag are returned with no list.
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun isConnect(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", null)
    }

    /**
     * Reports success with an empty Bundle; no profile data is fetched.
     */
    override fun getUserInfo(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "", Bundle())
    }

    override fun login(activity: Activity, listener: NPAuthListener) {
        val appConfig = NXPApplicationConfigManager.getInstance()
        val packageName = activity.applicationContext.packageName
        val gameId = appConfig.beanfunClientId
        val gameName = appConfig.beanfunGameName

        // Both values go into the app request, so if either is empty the login stops before any UI
        // is shown and the listener gets BeanfunInvalidClientId.
        if (gameId.isEmpty() || gameName.isEmpty()) {
            listener.onResult(
                AuthErrorCode.BeanfunInvalidClientId.value,
                "beanfun clientID is invalid.",
                null
            )
            return
        }

        // Use the beanfun app when installed, otherwise fall back to the web login
        val intent = getBeanfunAppLoginIntent(packageName, gameId, gameName)
        // resolveActivity returns null when no installed app handles the beanfunapp scheme, and
        // that case selects the web login.
        if (intent.resolveActivity(activity.packageManager) != null) {
            startBeanfunLoginWithApp(activity, intent, listener)
        } else {
            startBeanfunLoginWithWebView(activity, listener)
        }
    }

    override fun logout(applicationContext: Context, listener: NPAuthListener?) {
        listener?.onResult(NXToyErrorCode.SUCCESS.code, "not supported", null)
    }

    /**
     * Always false; connection state is not tracked.
     */
    override fun isConnected(): Boolean = false

    /**
     * Adapts login to NXPProviderAuthenticationListener: on SUCCESS the token from the Bundle
     * becomes a char array in NXPProviderAuthenticationInfo with the other string fields left
     * empty, and any other code becomes an NXPAuthError that carries the message twice.
     */
    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        login(activity, NPAuthListener { resultCode, errorMessage, bundle ->
            when (resultCode) {
                NXToyErrorCode.SUCCESS.code -> {
                    // Falls back to an empty string when the key is absent; accessToken is null
                    // only when no Bundle came back.
                    val accessToken = bundle?.getString("KEY_ACCESSTOKEN", "")
                    listener.onSuccess(
                        NXPProviderAuthenticationInfo(
                            NXToyLoginType.LoginTypeBeanfun.value,
                            "",
                            accessToken?.toCharArray(),
                            ""
                        )
                    )
                }

                else -> {
                    listener.onFailure(
                        NXPAuthError(
                            resultCode,
                            errorMessage,
                            errorMessage
                        )
                    )
                }
            }
        })
    }

    private fun getBeanfunAppLoginIntent(packageName: String, gameId: String, gameName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("beanfunapp://gameLogin")

        val requestJson = JSONObject().apply {
            put("packageName", packageName)
            put("gamaId", gameId)
            put("gameName", gameName)
        }
        intent.putExtra("openid_request_data", requestJson.toString())

        return intent
    }

    /**
     * Registers the result callback before starting the app, then checks the reply in order: any
     * result other than RESULT_OK is a user cancel; a null intent, missing or empty
     * openid_result_data, or an empty AccessToken is an invalid response; only then is the token
     * passed on.
     */
    private fun startBeanfunLoginWithApp(activity: Activity, intent: Intent, listener: NPAuthListener) {
        val dispatchResult: (Int, String) -> Unit = { code, message ->
            listener.onResult(code, message, null)
        }
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQ_BEANFUN_LOGIN) { requestCode, resultCode, data ->
            if (requestCode != REQ_BEANFUN_LOGIN) {
                return@registerActivityResultCallback
            }

            if (resultCode != Activity.RESULT_OK) {
                dispatchResult(
                    AuthErrorCode.UserCancel.value,
                    NXToyLocaleManager.getInstance(activity.applicationContext).getString(R.string.npres_logincancel)
                )
                return@registerActivityResultCallback
            }

            if (data == null) {
                dispatchResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                return@registerActivityResultCallback
            }

            val resultJson = data.getStringExtra("openid_result_data")
            if (resultJson.isNullOrEmpty()) {
                dispatchResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                return@registerActivityResultCallback
            }

            // ResultCode and ResultErrorMessage are parsed but not checked, so the token alone
            // decides success.
            val result = NXJsonUtil.fromObject(resultJson, NUIBeanfunOpenIdResult::class.java)
            val accessToken = result.accessToken
            if (accessToken.isEmpty()) {
                dispatchResult(AuthErrorCode.BeanfunInvalidSignInResponse.value, "beanfun signIn response is invalid.")
                return@registerActivityResultCallback
            }

            listener.onResult(AuthErrorCode.Success.value, "", Bundle().apply {
                putString("KEY_ACCESSTOKEN", accessToken)
            })
        }

        activity.startActivityForResult(intent, REQ_BEANFUN_LOGIN)
    }


    private fun startBeanfunLoginWithWebView(activity: Activity, listener: NPAuthListener) {
        val gameId = NXPApplicationConfigManager.getInstance().beanfunClientId
        if (gameId.isEmpty()) {
            listener.onResult(
                AuthErrorCode.BeanfunInvalidClientId.value,
                "beanfun clientID is invalid.",
                null
            )
            return
        }

        val loginUrl = NXPOAuthProvider.endpoint("https://openid.beanfun.com/Login?clientId=$gameId")

        val webInfo = NXPWebInfo(loginUrl).apply {
            setTitleBar(false)
        }

        val dialog = NUIBeanfunLoginWebDialog.newInstance(activity, webInfo)
        // A close and a failure are both reported as a user cancel with the localized cancel
        // message, after the dialog is dismissed.
        val handleFailure = {
            dialog.dismiss()
            listener.onResult(
                AuthErrorCode.UserCancel.value,
                NXToyLocaleManager.getInstance(activity.applicationContext).getString(R.string.npres_logincancel),
                null
            )
        }

        dialog.setFailListener(handleFailure)
        dialog.setCloseListener(handleFailure)
        // The dialog passes an empty token when the redirect URL lacked one, so that case becomes
        // BeanfunInvalidSignInResponse here; expired_at is ignored.
        dialog.setSuccessListener { accessToken, _ ->
            dialog.dismiss()
            if (accessToken.isEmpty()) {
                listener.onResult(
                    AuthErrorCode.BeanfunInvalidSignInResponse.value,
                    "beanfun signIn response is invalid.",
                    null
                )
                return@setSuccessListener
            }

            listener.onResult(AuthErrorCode.Success.value, "", Bundle().apply {
                putString("KEY_ACCESSTOKEN", accessToken)
            })
        }
        dialog.showDialog(activity, "NUIBeanfunLoginWebDialog")
    }


}
