/*
 * Runs a console-account web login: show builds an auth-selector URL, picks a Custom Tabs browser
 * and registers a result callback under REQUEST_CODE. It then starts NUIConsoleLoginActivity,
 * which opens the page and returns the redirect URI. onActivityResult routes on that URI's host.
 * It either signs in through the delegate with a provider ticket, hands control back to the
 * default selector, or reports an error. show must run first because it sets the lateinit fields
 * that later steps read. Every outcome except the default-selector move ends in dispatchResult,
 * which delivers one result and clears the stored state.
 */
package com.callalin.platform.ui.auth.loginselector.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUICustomTabs
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * 콘솔 계정 로그인을 위한 클래스입니다.
 */
class NUIConsoleWebLoginSelector {
    /**
     * Held only while a login is in progress; dispatchResult sets it to null, after which sign-in
     * steps that need it are skipped.
     */
    private var activity: Activity? = null
    private var loginCallback: ((ToyLoginResult) -> Unit)? = null
    private var moveDefaultLoginSelector: (() -> Unit)? = null
    /**
     * Assigned in show; reading it before show runs throws UninitializedPropertyAccessException.
     */
    private lateinit var authDelegate: NUILoginViewDelegate
    private lateinit var localizedContext: Context

    companion object {
        /**
         * The same value registers the result callback and starts the activity, so both must keep
         * matching.
         */
        const val REQUEST_CODE = 60555
    }


    /**
     * Maps the signed_in_by value to a login type, for example "steam" to LoginTypeSteam. An
     * unknown or empty value is logged and yields null, which the caller reports as UserCancel.
     */
    private fun createProviderAuthInfo(ticket: String, loginTypeStr: String): NXPProviderAuthenticationInfo? {
        val loginType = when (loginTypeStr) {
            "xbox" -> NXToyLoginType.LoginTypeXbox
            "psn" -> NXToyLoginType.LoginTypePSN
            "steam" -> NXToyLoginType.LoginTypeSteam
            "nintendo" -> NXToyLoginType.LoginTypeNintendo
            else -> {
                ToyLog.e(Authentication.AUTHENTICATION, "[Console Web Login] Unknown providerType: $loginTypeStr")
                null
            }
        } ?: return null

        // Builds a base info carrying only the login type value, then copies it through
        // UpdateBuilder with the ticket set.
        val info = NXPProviderAuthenticationInfo(loginType.value, "", "".toCharArray())
        return NXPProviderAuthenticationInfo.UpdateBuilder(info).setTicket(ticket).build()
    }

    private fun createWebAuthUrl(context: Context): String {
        val config = NXPApplicationConfigManager.getInstance()
        // Starts from the InSign server URL and appends the auth-selector path segment. It then
        // adds gid, type, applicationid, country and locale in that order; Uri.Builder encodes
        // each value.
        val uri = Uri.parse(config.getServerURL(NXPApplicationConfigInterface.ServerType.InSign)).buildUpon().apply {
            appendPath("auth-selector")
            appendQueryParameter("gid", config.serviceId)
            appendQueryParameter("type", "ingame-mobile")
            appendQueryParameter("applicationid", context.applicationContext.packageName)
            appendQueryParameter("country", NUILocaleManager.country.countryCode)
            appendQueryParameter("locale", NUILocaleManager.locale.localeCode)
        }

        return uri.build().toString()
    }

    /**
     * Clears the references before invoking the callback, so a second dispatch finds loginCallback
     * null and does nothing. A callback that calls show again also starts from fresh state.
     */
    private fun dispatchResult(result: ToyLoginResult) {
        moveDefaultLoginSelector = null
        activity = null
        val callback = loginCallback
        loginCallback = null
        callback?.invoke(result)
    }

    private fun handleSignInError(activity: Activity, toyResult: ToyLoginResult) {
        // Inactive or withdrawal-pending accounts get another attempt with the pending
        // authentication info. That result returns through onLogin, which can lead back here. Any
        // other error is final.
        when (AuthErrorCode.convertIntErrorCodeToEnumErrorCode(toyResult.errorCode)) {
            AuthErrorCode.InactiveAccount, AuthErrorCode.WithdrawalProcessingByTheUser -> {
                authDelegate.signInWithPendingAuthenticationInfo(activity) { onLogin(it) }
            }

            else -> {
                dispatchResult(toyResult)
            }
        }
    }

    /**
     * NUIConsoleLoginActivity 에서 반환된 결과를 처리합니다.
     * @param requestCode activity 가 시작될 때 사용된 request code
     * @param resultCode 자식 액티비티로부터 결과가 반환된 상태 코드
     * @param intent NUIConsoleLoginActivity 로부터 전달된 결과 Intent 객체
     */
    private fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only RESULT_OK and RESULT_CANCELED are handled; the request code is not checked.
        when (resultCode) {
            Activity.RESULT_OK -> {
                val uriString = intent?.extras?.getString(NUIConsoleLoginActivity.KEY_RESULT_URI)

                // A missing or empty ResultUri extra is reported as InternalLogicError.
                if (uriString.isNullOrEmpty()) {
                    dispatchResult(ToyLoginResult(AuthErrorCode.InternalLogicError.value, "uri is null or empty"))
                    return
                }

                ToyLog.dd("NUIConsoleWebLoginSelector.onActivityResult, uriString:$uriString")

                val uri = Uri.parse(uriString)

                // Routes on the host. For example, a URI with host signinresult and query
                // web_ticket=abc&signed_in_by=psn builds PSN info with ticket abc.
                when (uri.host) {
                    "signinresult" -> {
                        // Missing query parameters become empty strings, so a missing signed_in_by
                        // fails the type mapping.
                        val authInfo = createProviderAuthInfo(
                            uri.getQueryParameter("web_ticket") ?: "",
                            uri.getQueryParameter("signed_in_by") ?: ""
                        ) ?: run {
                            dispatchResult(
                                ToyLoginResult(
                                    AuthErrorCode.UserCancel.value,
                                    localizedContext.getString(R.string.npres_logincancel)
                                )
                            )
                            return
                        }

                        // Signs in only while the activity is still held. Both branches cast the
                        // result to ToyLoginResult.
                        activity?.let { act ->
                            authDelegate.signInWithAuthInfo(act, authInfo) { signInResult ->
                                if (signInResult.errorCode == AuthErrorCode.Success.value) {
                                    dispatchResult(signInResult as ToyLoginResult)
                                } else {
                                    handleSignInError(act, signInResult as ToyLoginResult)
                                }
                            }
                        }
                    }

                    "nexonlogin" -> {
                        // Nothing is dispatched here; the callback and activity stay stored.
                        moveDefaultLoginSelector?.invoke()
                    }

                    else -> {
                        dispatchResult(
                            ToyLoginResult(
                                AuthErrorCode.InternalLogicError.value,
                                "login result uri path unknown type. host:${uri.host}"
                            )
                        )
                    }
                }
            }

            // 취소 처리
            Activity.RESULT_CANCELED -> {
                // NUIConsoleLoginActivity sends a cancel when it resumes without receiving a
                // redirect intent; that becomes UserCancel with a localized message.
                dispatchResult(
                    ToyLoginResult(
                        AuthErrorCode.UserCancel.value,
                        localizedContext.getString(R.string.npres_logincancel)
                    )
                )
            }
        }
    }

    private fun onLogin(result: NXToyResult) {
        // Results that are not ToyLoginResult are ignored, so no callback fires for them.
        val loginResult = result as? ToyLoginResult ?: return
        if (loginResult.errorCode == AuthErrorCode.Success.value) {
            dispatchResult(loginResult)
            return
        }
        // A failure is retried or reported only while the activity is still held.
        activity?.let {
            handleSignInError(it, loginResult)
        }
    }

    /**
     * 노출 시켜 계정 로그인을 실행합니다.
     *
     * @param activity 로그인 플로우가 동작할 activity 입니다.
     * @param authDelegate 계정과 관련된 처리를 위해서 제공되는 클래스입니다.
     * @param moveDefaultLoginSelector 콘솔 계정 로그인에서 기본 로그인 선택 화면으로 이동하고자 할 때 호출 할 함수입니다.
     * @param signInCallback 로그인 플로우의 결과를 전달받을 callback 입니다.
     */
    fun show(
        activity: Activity,
        authDelegate: NUILoginViewDelegate,
        moveDefaultLoginSelector: () -> Unit,
        signInCallback: ((ToyLoginResult) -> Unit)
    ) {
        // State is stored before any early dispatch, so even the browser-not-found path reaches
        // signInCallback.
        this.activity = activity
        this.loginCallback = signInCallback
        this.moveDefaultLoginSelector = moveDefaultLoginSelector
        this.authDelegate = authDelegate

        // Supplies the localized strings used in every error and cancel message.
        localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)

        val targetUrl = createWebAuthUrl(activity)

        ToyLog.dd("console web login url:$targetUrl")
        // When no Custom Tabs browser is found, the method returns before registering the callback
        // or starting the activity.
        val browserPackage = NUICustomTabs.getCustomTabBrowserPackage(activity, targetUrl) ?: run {
            dispatchResult(
                ToyLoginResult(
                    AuthErrorCode.CustomTabsSupportNotFound.value,
                    localizedContext.getString(R.string.npres_url_call_settings_browser_not_found)
                )
            )
            return
        }

        // 결과를 받을 callback 을 등록합니다.
        NPActivityResultManager.getInstance()
            .registerActivityResultCallback(REQUEST_CODE) { requestCode, resultCode, data ->
                onActivityResult(requestCode, resultCode, data)
            }

        // The browser package and URL travel as extras that NUIConsoleLoginActivity reads in
        // onCreate before it launches the tab.
        activity.startActivityForResult(
            Intent(activity, NUIConsoleLoginActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                putExtra(NUIConsoleLoginActivity.KEY_PACKAGE_NAME, browserPackage)
                putExtra(NUIConsoleLoginActivity.KEY_URL, targetUrl)
            },
            REQUEST_CODE
        )
    }
}
