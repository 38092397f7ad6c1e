/*
 * Runs a Turnstile challenge in a web dialog and reports one result through a success or failure
 * callback. showTurnstileDialog stores the callbacks and a localized context, builds the challenge
 * URL and calls showPage. showPage registers a scheme handler, clears session cookies and then
 * shows the dialog. The page reports back through RESPONSE_SCHEME URLs, and the handler turns
 * their query parameters into a token or an error code. A 15-second main-thread timer runs
 * whatever is left in taskQueue, so the page must report initialization in time to cancel the
 * timeout, and the first dispatched result clears both callbacks.
 */
package com.callalin.platform.ui.auth.turnstile

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import androidx.core.net.toUri
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import java.util.LinkedList
import java.util.Queue

/**
 * Cloudflare Turnstile Challenge 수행
 * @exception NullPointerException activity가 null인 경우
 *
 */
internal class NUITurnstile {

    companion object {
        private const val RESPONSE_SCHEME = "insign://security-check/turnstile"
    }

    /**
     * Both callbacks are non-null while a challenge runs; isTurnstileRunning checks them, and both
     * dispatch methods set them to null before invoking one.
     */
    private var successCallback: SuccessCallback? = null
    private var failureCallback: FailureCallback? = null
    private var dialog: NUITurnstileDialog? = null
    /**
     * Assigned in showTurnstileDialog; every failure path reads it for its message, so no dispatch
     * can run before that call.
     */
    private lateinit var localizedContext: Context

    /**
     * Holds the timeout task and is filled once, when the instance is created. An 'initialized'
     * message from the page removes the task with poll, so the delayed poll in showTurnstileDialog
     * finds nothing; otherwise that poll runs cancelTurnstile.
     */
    private val taskQueue: Queue<() -> Unit> = LinkedList<() -> Unit>().apply {
        add {
            cancelTurnstile()
        }
    }


    fun interface SuccessCallback {
        fun onSuccess(cfToken: String)
    }

    fun interface FailureCallback {
        fun onFailure(errorCode: Int, errorMessage: String)
    }

    private fun dispatchSuccessResult(cfToken: String) {
        dialog?.dismiss()
        // The callbacks are cleared before invoking, so a later close, timeout or scheme message
        // finds them null and delivers nothing; the first result wins.
        successCallback?.let {
            successCallback = null
            failureCallback = null
            it.onSuccess(cfToken)
        }
    }

    private fun dispatchFailureResult(errorCode: Int, errorMessage: String) {
        dialog?.dismiss()
        failureCallback?.let {
            successCallback = null
            failureCallback = null
            it.onFailure(errorCode, errorMessage)
        }
    }

    /**
     * Reached only through the delayed poll, when the page has not reported initialization within
     * 15 seconds.
     */
    private fun cancelTurnstile() {
        ToyLog.dd("Turnstile canceled by timeout.")
        dispatchFailureResult(
            AuthErrorCode.TurnstilePageTimeout.value,
            localizedContext.getString(R.string.npres_request_failed)
        )
    }

    private fun createTurnstileURL(): Uri {
        val gameCode = NXPApplicationConfigManager.getInstance().serviceId
        val locale = NUILocaleManager.locale.localeCode
        val insignUrl =
            NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.InSign)
        // Yields, for example, <InSign server
        // URL>/security-check/turnstile?gid=<serviceId>&type=ingame-mobile&country=<country>&locale=<locale>&use_loading=false,
        // with each value encoded by appendQueryParameter.
        val turnstileBuilder = insignUrl.toUri()
            .buildUpon()
            .appendPath("security-check")
            .appendPath("turnstile")
            .appendQueryParameter("gid", gameCode)
            .appendQueryParameter("type", "ingame-mobile")
            .appendQueryParameter("country", NXToyCommonPreferenceController.getInstance().getCountry())
            .appendQueryParameter("locale", locale)
            .appendQueryParameter("use_loading", "false")
        return turnstileBuilder.build()
    }

    private fun isTurnstileRunning(): Boolean {
        return successCallback != null || failureCallback != null
    }

    private fun showPage(activity: Activity, turnstileUri: Uri) {
        val turnstileWebInfo = NUIWebInfo(turnstileUri.toString())
        turnstileWebInfo.addSchemeAction(
            RESPONSE_SCHEME
        ) { scheme, data ->
            ToyLog.dd("Turnstile Page scheme: $scheme, data: $data")
            val param = NXPStringUtil.parseQueryString(data)
            // A missing or non-'true' success value counts as failure. Code
            // InsignTurnstileUserCancel maps to UserCancel with the login-cancel text; every other
            // code, including a missing one, maps to InsignTurnstileVerificationFail.
            if (param["success"]?.toBoolean() != true) {
                val errorCode: Int? = param["error_code"]?.toInt()
                val errorMessage: String? = param["error_name"]
                val turnstileErrorCode: String? = param["turnstile_error_code"]
                ToyLog.dd("Turnstile canceled. errorCode: $errorCode, errorMessage: $errorMessage")
                val resultCode: Pair<Int, Int> = if (errorCode == AuthErrorCode.InsignTurnstileUserCancel.value) {
                    AuthErrorCode.UserCancel.value to R.string.npres_logincancel
                } else {
                    ToyLog.e(Authentication.AUTHENTICATION, "Turnstile Verification Fail. errorCode: $errorCode, errorMessage: $errorMessage, turnstileErrorCode: $turnstileErrorCode")
                    AuthErrorCode.InsignTurnstileVerificationFail.value to R.string.npres_turnstile_verification_fail
                }
                dispatchFailureResult(resultCode.first, localizedContext.getString(resultCode.second))
            }
            // The initialization message removes the pending timeout task and returns here, so it
            // never reaches the token check.
            if (param["initialized"]?.toBoolean() == true) {
                ToyLog.dd("Turnstile initialized.")
                taskQueue.poll()
                return@addSchemeAction
            }

            // dispatchSuccessResult returns Unit, so the chain is null only when turnstile_token
            // is absent or empty. For example, 'success=true&turnstile_token=abc' delivers 'abc',
            // while 'success=true' alone reports Unknown.
            if (param["turnstile_token"]
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { dispatchSuccessResult(it) } == null
            ) {
                ToyLog.e(Authentication.AUTHENTICATION, "Failed to get cfToken")
                dispatchFailureResult(AuthErrorCode.Unknown.value, "Failed to get cfToken")
            }
        }


        val dialog = NUITurnstileDialog.newInstance(activity, turnstileWebInfo)
        // Closing the dialog reports UserCancel; once a result has been dispatched the callbacks
        // are null, and this reports nothing.
        dialog.setCloseListener { _, _ ->
            dispatchFailureResult(
                AuthErrorCode.UserCancel.value,
                localizedContext.getString(R.string.npres_logincancel)
            )
        }
        this.dialog = dialog

        // The dialog is shown from the cookie-removal callback, so the challenge page opens only
        // after the session cookies are cleared.
        CookieManager.getInstance().removeSessionCookies { _ ->
            this.dialog?.showDialog(activity, NUITurnstileDialog.TAG)
        }
    }

    /**
     * Turnstile Challenge를 수행하는 Dialog를 표시합니다.
     *
     * @param activity Turnstile Dialog를 표시할 Activity
     * @param successCallback 성공 시 호출될 콜백
     * @param failureCallback 실패 시 호출될 콜백
     */
    fun showTurnstileDialog(activity: Activity, successCallback: SuccessCallback, failureCallback: FailureCallback) {
        // A call made while callbacks are set is ignored, which keeps the first caller's callbacks
        // and dialog.
        if (isTurnstileRunning()) return
        localizedContext = NUILocaleManager.localizedContext(activity.applicationContext)
        this.successCallback = successCallback
        this.failureCallback = failureCallback
        showPage(activity, createTurnstileURL())
        // 15초 있다가 취소 호출은 만약 페이지가 초기화되었다면 queue에 아무 함수도 없음
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // Runs on the main thread 15000 ms later; poll returns null if initialization
                // already removed the task, and then nothing runs.
                taskQueue.poll()?.invoke()
            },
            15000
        )
    }
}
