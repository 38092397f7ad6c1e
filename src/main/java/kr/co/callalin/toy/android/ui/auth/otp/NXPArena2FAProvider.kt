/*
 * Runs a second authentication step after a provider login. It first fetches the user's security
 * state, and that state decides the next move: show an in-app web page for OTP or SMS
 * verification, or succeed at once for other states. When the web page returns a verify-result
 * token, the token is exchanged with the server for a security token, and only then is success
 * reported. All outcomes go to one stored listener. That listener is set when authenticateWithOtp
 * starts and cleared by whichever dispatch method fires first, so only one run can be active at a
 * time.
 */
package kr.co.callalin.toy.android.ui.auth.otp

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPArenaProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil
import kr.co.callalin.npaccount.services.NXPService

/**
 * Public entry is authenticateWithOtp. The private overload and the handle and show methods are
 * only reached through it, and they share the authenticationWithOtpListener field.
 */
internal class NXPArena2FAProvider : OtpProvider {
    /**
     * Picks which verification page path createArena2FAWebUri builds. Trusted-device and email
     * states never reach the web page, so they have no entry here.
     */
    private enum class Arena2FAType {
        ARENA_OTP, ARENA_SMS
    }

    /**
     * Non-null only while a run is in progress. Every dispatch method nulls it before calling
     * back, so a listener gets at most one result, and a later dispatch only logs.
     */
    private var authenticationWithOtpListener: NXPProviderAuthenticationListener? = null

    /**
     * Evaluated once when the provider is constructed, so the server URL must already be
     * configured by then. A later config change does not affect an existing instance.
     */
    private val arena2FABaseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront) + "/account/gamescale"

    /**
     * For example, ARENA_SMS produces base +
     * "/verify-sms?gid=…&globalUserNo=…&deviceId=…&mfaVerifyToken=…&locale=…". Uri.Builder encodes
     * each query value.
     */
    private fun createArena2FAWebUri(
        type: Arena2FAType,
        platformUserId: String,
        deviceId: String,
        mfaVerifyToken: String
    ): Uri {
        val uriBuilder = Uri.parse(arena2FABaseUrl).buildUpon().apply {
            when (type) {
                Arena2FAType.ARENA_OTP -> appendPath("verify-code")
                Arena2FAType.ARENA_SMS -> appendPath("verify-sms")
            }
            // gid and locale come from global managers at call time, not from the arguments.
            appendQueryParameter("gid", NXPApplicationConfigManager.getInstance().serviceId)
            appendQueryParameter("globalUserNo", platformUserId)
            appendQueryParameter("deviceId", deviceId)
            appendQueryParameter("mfaVerifyToken", mfaVerifyToken)
            appendQueryParameter("locale", NUILocaleManager.locale.localeCode)
        }
        return uriBuilder.build()
    }

    /**
     * Base64-decodes the security id and splits it on the pipe character. Callers destructure the
     * first two elements as platform user id and token.
     */
    private fun decodeSecurityData(securityId: String): Array<String> {
        val decoded = securityId.base64DecodeStr()
        // "[|]" is a character class, so the pipe is matched literally rather than as regex
        // alternation.
        val parts = decoded.split("[|]".toRegex())
        // Only trailing empty parts are dropped. For example, "a|b|" yields ["a","b"], but "a||b"
        // keeps its empty middle element.
        return parts.dropLastWhile { it.isEmpty() }
            .toTypedArray() // platformUserId|securityToken
    }

    /**
     * Clearing the field before onSuccess lets the callback start a new authentication without
     * hitting the already-running guard.
     */
    private fun dispatchSuccessResult(providerAuthenticationInfo: NXPProviderAuthenticationInfo) {
        authenticationWithOtpListener?.run {
            authenticationWithOtpListener = null
            onSuccess(providerAuthenticationInfo)
        } ?: ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch success result.")
    }

    /**
     * Used for account-state errors where the caller needs the full security-info result, not just
     * a code and text.
     */
    private fun dispatchFailedResult(
        providerAuthenticationInfo: NXPProviderAuthenticationInfo,
        getUserSecurityInfoResult: NXToyGetUserSecurityInfoResult
    ) {
        authenticationWithOtpListener?.run {
            authenticationWithOtpListener = null
            onFailure(
                NXPAuthError(
                    getUserSecurityInfoResult.errorCode,
                    getUserSecurityInfoResult.errorText,
                    getUserSecurityInfoResult.errorText
                ).apply {
                    // The original provider info is attached under a fixed key so the receiver can
                    // tie the failure to the login that caused it. errorText fills both message
                    // fields.
                    dataSet["NXPProviderAuthenticationInfo"] = providerAuthenticationInfo
                    // Inactive accounts also carry the user identifiers
                    if (errorCode == AuthErrorCode.InactiveAccount.value) {
                        dataSet["userID"] = getUserSecurityInfoResult.result.guid
                        dataSet["memberId"] = getUserSecurityInfoResult.result.memberId
                        dataSet["memberType"] = getUserSecurityInfoResult.result.memberType
                    }
                }
            )
        } ?: ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
    }

    /**
     * Plain failure path with only a code and message, and no data set.
     */
    private fun dispatchFailedResult(errorCode: Int, errorText: String) {
        authenticationWithOtpListener?.run {
            authenticationWithOtpListener = null
            onFailure(NXPAuthError(errorCode, errorText, errorText))
        } ?: ToyLog.dd("NXPArena2FAProvider listener is null. Cannot dispatch failed result.")
    }

    /**
     * Called only when getArenaUserSecurityInfo reports success. It assumes the result is an
     * NXToyGetUserSecurityInfoResult and branches on its securityState.
     */
    private fun handleGetUserSecurityInfoResult(
        activity: Activity,
        result: NXToyResult,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo
    ) {
        // An unchecked cast: any other NXToyResult subtype would throw here.
        val getUserSecurityInfoResult = result as NXToyGetUserSecurityInfoResult
        val securityState = getUserSecurityInfoResult.result.securityState
        when {
            securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_OTP_USER.value -> {
                val securityId = getUserSecurityInfoResult.result.securityId
                // OTP and SMS differ only in the page path. Both pass the decoded token as the
                // page's mfaVerifyToken and hand the web result to handleSecurityWebResult.
                val (platformUserId, securityToken) = decodeSecurityData(securityId)
                showArenaSecurityWeb(
                    activity,
                    Arena2FAType.ARENA_OTP,
                    platformUserId,
                    securityToken
                ) { errorCode, errorText, bundle ->
                    handleSecurityWebResult(
                        errorCode,
                        errorText,
                        activity,
                        bundle,
                        platformUserId,
                        providerAuthenticationInfo
                    )
                }
            }

            securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_SMS_USER.value -> {
                val securityId = getUserSecurityInfoResult.result.securityId
                val (platformUserId, securityToken) = decodeSecurityData(securityId)
                showArenaSecurityWeb(
                    activity,
                    Arena2FAType.ARENA_SMS,
                    platformUserId,
                    securityToken
                ) { errorCode, errorText, bundle ->
                    handleSecurityWebResult(
                        errorCode,
                        errorText,
                        activity,
                        bundle,
                        platformUserId,
                        providerAuthenticationInfo
                    )
                }
            }

            // These two states need no web step. The decoded identifiers and the device id are
            // returned immediately, together with the state.
            securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_TRUSTED_DEVICE_USER.value ||
                    securityState == NXToyGetUserSecurityInfoResult.SecurityState.ARENA_EMAIL_USER.value -> {
                val securityId = getUserSecurityInfoResult.result.securityId
                val (platformUserId, securityToken) = decodeSecurityData(securityId)
                val deviceId = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

                dispatchSuccessResult(
                    NXPArenaProviderAuthenticationInfo(
                        providerAuthenticationInfo,
                        platformUserId,
                        securityToken,
                        deviceId,
                        securityState
                    )
                )
            }

            else -> {
                // For any other state, securityId is passed through undecoded as the token, and
                // the platform user id is empty.
                val securityId = getUserSecurityInfoResult.result.securityId
                val deviceId = NXPIdentifierUtil.getOtpDeviceIdentifier(activity)

                dispatchSuccessResult(
                    NXPArenaProviderAuthenticationInfo(
                        providerAuthenticationInfo,
                        "",
                        securityId,
                        deviceId,
                        securityState
                    )
                )
            }
        }
    }

    /**
     * Receives the web page's outcome, whether from the scheme callback or from the close
     * callback. Every branch ends by dispatching one result and closing the web view.
     */
    private fun handleSecurityWebResult(
        errorCode: Int,
        errorText: String,
        activity: Activity,
        bundle: Bundle,
        platformUserId: String,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo
    ) {
        if (errorCode == AuthErrorCode.Success.value) {
            // A success code without a mfaVerifyResultToken in the bundle is treated as an
            // internal error, in the run block below.
            bundle.getString("mfaVerifyResultToken")?.let { mfaVerifyResultToken ->
                MainScope().launch {
                    validateSecurityInfo(
                        mfaVerifyResultToken,
                        NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                        platformUserId
                    )
                        .onSuccess {
                            // it.first is the returned security token and it.second the security
                            // state, and both replace the values from the earlier security-info
                            // lookup.
                            dispatchSuccessResult(
                                NXPArenaProviderAuthenticationInfo(
                                    providerAuthenticationInfo,
                                    platformUserId,
                                    it.first,
                                    NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                                    it.second
                                )
                            )
                            // The web view is closed only after the result is dispatched. If
                            // closing fires the close callback, the listener is already null and
                            // that dispatch only logs.
                            NUIWeb.closeWeb(activity)
                        }.onFailure { throwable ->
                            dispatchFailedResult(
                                (throwable as NUIError).code,
                                throwable.message
                            )
                            NUIWeb.closeWeb(activity)
                        }
                }
            } ?: run {
                dispatchFailedResult(
                    AuthErrorCode.OTPInternalError.value,
                    "OTP authentication failed."
                )
                NUIWeb.closeWeb(activity)
            }
        } else {
            // Non-success codes from the page, including UserCancel from the close callback, are
            // forwarded unchanged.
            dispatchFailedResult(errorCode, errorText)
            NUIWeb.closeWeb(activity)
        }
    }

    /**
     * Wraps the callback-based postRequest into a suspend call that resolves to Result. The pair
     * is (security token, security state).
     */
    private suspend fun validateSecurityInfo(
        mfaVerifyResultToken: String,
        deviceIdentifier: String,
        globalUserNo: String,
    ): Result<Pair<String, Int>> = suspendCancellableCoroutine { cont ->
        val request =
            NXPValidateSecurityInfoWithNexonOtpRequest(
                globalUserNo,
                deviceIdentifier,
                mfaVerifyResultToken
            )

        NXToyRequestPostman.getInstance().postRequest(request, object : NXToyRequestListener {
            override fun onComplete(result: NXToyResult) {
                cont.safeResume(
                    if (result.errorCode == AuthErrorCode.Success.value && result is NXPValidateNexonOtpSecurityInfoResult) {
                        val validateNexonOtpSecurityInfoResult = result.result
                        Result.success(
                            Pair(
                                validateNexonOtpSecurityInfoResult.toySecurityToken,
                                validateNexonOtpSecurityInfoResult.securityState
                            )
                        )
                    } else {
                        // The failure carries the server's code and text inside an NUIError, which
                        // handleSecurityWebResult casts back to read the code.
                        Result.failure(NUIError(result.errorCode, result.errorText))
                    }
                )
            }
        })
    }

    /**
     * Opens the verification page and translates its two possible endings, the response scheme or
     * the dialog being closed, into authListener.onResult calls.
     */
    private fun showArenaSecurityWeb(
        activity: Activity,
        type: Arena2FAType,
        platformUserId: String,
        securityId: String,
        authListener: NPAuthListener
    ) {

        // The page URL uses the device id read at this moment, which handleSecurityWebResult reads
        // again when validating.
        NUIWeb.showWeb(
            activity,
            NUIWebInfo(
                createArena2FAWebUri(
                    type, platformUserId, NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                    securityId
                ).toString()
            ).apply {
                // With no title bar and the back button hidden, the page's own scheme callback or
                // the dialog close are the ways out.
                hasTitleBar = false
                isBackButtonHidden = true
                addSchemeAction(
                    RESPONSE_SCHEME,
                    object : NUIWebSchemeActionListener {
                        override fun actionPerformed(
                            scheme: String,
                            schemeData: String
                        ) {
                            ToyLog.dd("Arena 2FA Security Web result: $scheme, data: $schemeData")
                            // The scheme data is treated as a query string. A mfaVerifyResultToken
                            // key means success, whatever other keys are present.
                            val parsedData = NXPStringUtil.parseQueryString(schemeData)
                            // Success case
                            parsedData["mfaVerifyResultToken"]?.let {
                                authListener.onResult(
                                    AuthErrorCode.Success.value,
                                    "",
                                    Bundle().apply {
                                        putString("mfaVerifyResultToken", it)
                                    }
                                )
                            } ?: run {
                                // A missing or non-numeric errorCode falls back to
                                // OTPSchemeParsingFailed. For example, "errorCode=abc" gives null
                                // from toIntOrNull, so the fallback code is used.
                                val errorCode = parsedData["errorCode"]?.toIntOrNull()
                                    ?: AuthErrorCode.OTPSchemeParsingFailed.value
                                val errorMessage = parsedData["errorMessage"]
                                    ?: "OTP authentication failed."
                                // The error log fires for a parse fallback and also when the page
                                // itself sends the OTPSchemeParsingFailed value.
                                if (errorCode == AuthErrorCode.OTPSchemeParsingFailed.value) {
                                    ToyLog.e(
                                        Authentication.AUTHENTICATION,
                                        "Failed to parse OTP scheme data: $schemeData"
                                    )
                                }
                                authListener.onResult(errorCode, errorMessage, Bundle())
                            }
                        }
                    }
                )
            },
            true
        ) { screenName, i ->
            ToyLog.dd("NUIWebDialog closeCallback: $screenName, $i")
            // Closing the dialog is reported as UserCancel with a localized message, using the
            // localized context rather than the activity's own locale.
            authListener.onResult(
                AuthErrorCode.UserCancel.value,
                NUILocaleManager.localizedContext(activity.applicationContext)
                    .getString(R.string.npres_logincancel),
                Bundle()
            )
        }
    }


    companion object {
        // Scheme the 2FA web page calls back with its result
        private const val RESPONSE_SCHEME = "gamescale://signin/arena/2fa/verify"
    }

    /**
     * The guard rejects a second call while a run is pending. It uses the new listener and leaves
     * the stored one untouched.
     */
    override fun authenticateWithOtp(
        activity: Activity?,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo?,
        listener: NXPProviderAuthenticationListener
    ) {
        if (authenticationWithOtpListener != null) {
            listener.onFailure(
                NXPAuthError(
                    AuthErrorCode.AlreadyRunningInAnotherProcess.value,
                    "",
                    ""
                )
            )
            return
        }
        // Stored before any branch, so every path below must end in exactly one dispatch.
        authenticationWithOtpListener = listener

        // With Arena 2FA on and no provider info, the check still runs, using the stored OTP user
        // session in the private overload.
        if (NXPService.getInstance().shouldUseArena2FA()) {
            // Logins through a non-main provider skip the Arena 2FA check
            if (providerAuthenticationInfo != null && !NXToyLoginType.isMainProviderType(
                    providerAuthenticationInfo.loginType
                )
            ) {
                // Non-main login types are passed back unchanged, with no server call.
                dispatchSuccessResult(providerAuthenticationInfo)
                return
            }
            authenticateWithOtp(activity, providerAuthenticationInfo)
        } else {
            // With Arena 2FA off, the given info is returned as is, and only a null info counts as
            // an error.
            providerAuthenticationInfo?.run {
                dispatchSuccessResult(this)
            } ?: dispatchFailedResult(
                AuthErrorCode.OTPInternalError.value,
                "OTP authentication failed."
            )
        }
    }


    /**
     * Fetches security info either for the given provider info or, when that is null, for the
     * session's auto-sign-in user. Both paths route success to handleGetUserSecurityInfoResult.
     */
    private fun authenticateWithOtp(
        activity: Activity?,
        providerAuthenticationInfo: NXPProviderAuthenticationInfo?
    ) {
        // Both the security-info request and the web page need an activity, so a null activity
        // fails before any request.
        if (activity == null) {
            dispatchFailedResult(
                AuthErrorCode.OTPInternalError.value, "OTP authentication failed."
            )
            return
        }


        providerAuthenticationInfo?.run {
            NXToyAuthManager.getInstance().getArenaUserSecurityInfo(
                activity,
                this
            ) { result ->
                when (result.errorCode) {
                    AuthErrorCode.Success.value -> {
                        handleGetUserSecurityInfoResult(activity, result, this)
                    }

                    // These account-state codes get the detailed failure, carrying the result and
                    // provider info. The cast assumes the result is the security-info type for
                    // these codes too.
                    AuthErrorCode.InactiveAccount.value,
                    AuthErrorCode.ArenaAuthNeedEmailVerification.value,
                    AuthErrorCode.ArenaAuthPasswordResetRequired.value,
                    AuthErrorCode.ArenaAuthReactivationRequired.value -> {
                        dispatchFailedResult(
                            this,
                            result as NXToyGetUserSecurityInfoResult
                        )
                    }

                    else -> {
                        dispatchFailedResult(
                            result.errorCode,
                            result.errorText
                        )
                    }
                }
            }
        } ?: run {
            // The session path has no provider info, so one is built from the session's login type
            // with null remaining fields.
            val userSession = NXToySessionManager.getInstance().getOtpUserSession()
            NXToyAuthManager.getInstance()
                .getArenaUserSecurityInfo(
                    activity,
                    userSession.platformUserIdForAutoSignIn
                )
                { result ->
                    when (result.errorCode) {
                        AuthErrorCode.Success.value -> {
                            handleGetUserSecurityInfoResult(
                                activity,
                                result,
                                NXPProviderAuthenticationInfo(userSession.type, null, null)
                            )
                        }

                        // Unlike the provider-info path, an inactive account here reports only
                        // code and text, without user identifiers, and other account-state codes
                        // fall to the else branch.
                        AuthErrorCode.InactiveAccount.value -> {
                            dispatchFailedResult(
                                AuthErrorCode.InactiveAccount.value,
                                result.errorText
                            )
                        }

                        else -> {
                            dispatchFailedResult(
                                result.errorCode,
                                result.errorText
                            )
                        }
                    }
                }
        }
    }
}
