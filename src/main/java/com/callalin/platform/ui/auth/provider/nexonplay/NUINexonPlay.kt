/*
 * Signs in through an external companion app reached by custom URI schemes, and reports the result
 * to the SDK listeners. login first checks that both the base scheme and the app-auth scheme
 * resolve to an activity, and shows a store popup if either does not. It then suspends in
 * doNexonPlayLogin, which opens the URI from createNexonPlayLoginUri and waits for a local
 * broadcast or a foreground-return timeout. signIn wraps login and turns the remapped KEY_* bundle
 * into provider authentication info. The receiver, lifecycle observer and pending cancel job are
 * instance fields that one login attempt sets and unregisterReceiver later reads.
 */
package com.callalin.platform.ui.auth.provider.nexonplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.model.NXPProxyProviderAuthenticationInfo
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

/**
 * NexonPlay Plugin
 */
class NUINexonPlay(applicationContext: Context) : NPAuthPlugin(applicationContext), NXPSignIn {
    /**
     * Queried only to check that the companion app is installed at all.
     */
    private val NEXON_PLAY_BASE_URI = "nexonplay://game"
    /**
     * Opened by the popup's confirm button, restricted to the store package.
     */
    private val NEXON_PLAY_MARKET_URL = "https://play.google.com/store/apps/details?id=com.callalin.nxplay"
    private val NEXON_PLAY_LOGIN_HOST = "nexonplaylogin"
    /**
     * If this resolves, the installed app supports app-auth login; it is also the base of the
     * login URI.
     */
    private val NEXON_PLAY_LOGIN_URI = "nxappauth://game"
    /**
     * Kept as a field so unregisterReceiver can remove it after the coroutine has resumed.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Delayed cancellation started when the process resumes and dropped when it pauses again.
     */
    private var pendingCancelJob: Job? = null
    private var lifecycleObserver: NXPProcessLifecycleObserver? = null

    override fun getProviderCode(): Int {
        return NXToyLoginType.LoginTypeNexonPlay.value
    }

    override fun getServiceName(): String {
        return "nexonplay"
    }

    /**
     * Always reports success with no data, in line with isConnected returning true.
     */
    override fun isConnect(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", null)
    }

    override fun getFriends(context: Context?, isNext: Boolean, listener: NPAuthFriendsListener?) {
        // Friend lists are not offered; the listener gets a fixed code and a "not supported"
        // message with no data.
        listener?.onResult(90200, "not supported", false, null)
    }

    override fun getUserInfo(context: Context?, listener: NPAuthListener?) {
        // Reports success with an empty Bundle, so callers get no user fields from here.
        listener?.onResult(AuthErrorCode.Success.value, "not supported", Bundle())
    }

    override fun getAccessToken(context: Context?, listener: NPAuthListener?) {
        // The token here is always an empty string; a real token only arrives through login.
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle().apply {
            putString("KEY_ACCESSTOKEN", "")
        })
    }

    /**
     * No local provider session is kept, so logout only reports success.
     */
    override fun logout(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "not supported", null)
    }

    override fun login(activity: Activity, listener: NPAuthListener?) {
        // MainScope runs on the main dispatcher, which the dialog and startActivity calls below
        // need.
        MainScope().launch {
            // Check NexonPlay app has been installed.
            if (activity.packageManager.queryIntentActivities(
                    Intent("android.intent.action.VIEW", Uri.parse(NEXON_PLAY_BASE_URI)),
                    PackageManager.MATCH_DEFAULT_ONLY
                ).isEmpty()
            ) {
                // The dialog's handlers answer the listener later with NoActionRequired; returning
                // here skips the login attempt.
                showMoveToMarketPopup(activity, R.string.npres_login_nexonplay_not_installed, listener)
                return@launch
            }

            // Check NexonPlay app has compatible App Auth.
            if (activity.packageManager.queryIntentActivities(
                    Intent("android.intent.action.VIEW", Uri.parse(NEXON_PLAY_LOGIN_URI)),
                    PackageManager.MATCH_DEFAULT_ONLY
                ).isEmpty()
            ) {
                // Move to market for update.
                showMoveToMarketPopup(activity, R.string.npres_login_nexonplay_incompatible_version, listener)
                // Reached when the app is installed but has no handler for the app-auth scheme.
                return@launch
            }

            // Suspends until a broadcast, a resume timeout or a launch failure supplies the code
            // and raw bundle.
            val loginResultPair = doNexonPlayLogin(activity)
            if (loginResultPair.first == AuthErrorCode.Success.value) {
                val resultBundle = loginResultPair.second
                // Renames the app's keys for NPAuthListener: requestId becomes KEY_ID and token
                // becomes KEY_ACCESSTOKEN. loginType is parsed from a decimal string, so "5" is
                // stored as the Int 5. Any absent key is simply left out.
                listener?.onResult(loginResultPair.first, "", bundleOf().apply {
                    resultBundle.getString("requestId")?.let {
                        putString("KEY_ID", it)
                    }
                    resultBundle.getString("token")?.let {
                        putString("KEY_ACCESSTOKEN", it)
                    }
                    resultBundle.getString("loginType")?.let {
                        putInt("loginType", it.toInt())
                    }
                    resultBundle.getString("email")?.let {
                        putString("KEY_EMAIL", it)
                    }
                })
            } else {
                // Login is canceled.
                listener?.onResult(loginResultPair.first, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_logincancel), null)
            }
        }
    }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        // The lambda acts as the NPAuthListener; its data is the bundle built in login.
        login(activity) { resultCode, discription, data ->
            when (resultCode) {
                AuthErrorCode.Success.value -> {
                    val userId = data?.getString("KEY_ID") ?: ""
                    val accessToken = data?.getString("KEY_ACCESSTOKEN") ?: ""
                    // Bundle.getInt returns 0 for a missing key, so the NotLogined fallback
                    // applies only when data itself is null.
                    val loginType = data?.getInt("loginType") ?: NXToyLoginType.LoginTypeNotLogined.value
                    val email = data?.getString("KEY_EMAIL") ?: ""

                    // The provider type is fixed to this provider, and the token is passed as a
                    // CharArray.
                    val nxpProviderAuthenticationInfo = NXPProviderAuthenticationInfo(
                        NXToyLoginType.LoginTypeNexonPlay.value,
                        userId,
                        accessToken.toCharArray(),
                        email
                    )
                    // Wraps the info with the login type the external app reported, converted to
                    // the enum.
                    val proxyProviderAuthenticationInfo = NXPProxyProviderAuthenticationInfo(
                        nxpProviderAuthenticationInfo, NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)
                    )

                    val toyServiceId = NXPApplicationConfigManager.getInstance().serviceId
                    // With serviceId "S" and loginType 5 this gives targettoyserviceid "S" and
                    // memtype "5"; memtype is always sent as a string.
                    val nxpLogParamStr = NXPJsonUtil.toJsonString(
                            mapOf(
                                "targettoyserviceid" to toyServiceId,
                                "memtype" to "$loginType"
                            )
                        )

                    // The log is sent before onSuccess, on every successful sign-in.
                    NXPNXLog.sendNXLog("TOY_NXPlay_Login_NXPlay_AuthToken_Deliver", nxpLogParamStr)
                    listener.onSuccess(proxyProviderAuthenticationInfo)
                }
                else -> {
                    // The same description fills both message arguments of the error.
                    listener.onFailure(NXPAuthError(resultCode, discription, discription))
                }
            }
        }
    }

    override fun isConnected(): Boolean {
        // NexonPlay is always connected account.
        return true
    }

    /**
     * Start NexonPlay external app for login and wait for its result.
     */
    private suspend fun doNexonPlayLogin(activity: Activity): Pair<Int, Bundle> {
        // Three paths can resume this continuation: the broadcast, the resume timer and a failed
        // startActivity. Each goes through safeResume.
        suspendCancellableCoroutine<Pair<Int, Bundle>> {
            // Register broadcast receiver for return result by NexonPlay external app login.
            broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Return result by broadcast if be logined success.
                    ToyLog.dd("onReceive Result by broadcast receiver when doNexonPlayLogin.")
                    // A bundle without the error flag means success; a missing bundle or
                    // error=true maps to UserCancel with an empty bundle.
                    getLoginResult(intent)?.let { result ->
                        it.safeResume(Pair(AuthErrorCode.Success.value, result))
                    } ?: it.safeResume(Pair(AuthErrorCode.UserCancel.value, bundleOf()))
                }
            }
            // The action filter is this object's runtime class name, so the result must be sent
            // in-process with exactly that action.
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                broadcastReceiver!!, IntentFilter(this.javaClass.name))

            // Detect cancel by login back page.
            // Detect cancel by timeout
            lifecycleObserver = object : NXPProcessLifecycleObserver {
                override fun onResume() {
                    ToyLog.dd("onResume when doNexonPlayLogin.")
                    // Example: the user backs out of the external app, the game resumes, and after
                    // 500 ms with no broadcast the attempt resolves as UserCancel.
                    pendingCancelJob = MainScope().launch {
                        delay(500L)
                        it.safeResume(Pair(AuthErrorCode.UserCancel.value, bundleOf()))
                    }
                }

                override fun onPause() {
                    ToyLog.dd("onPause when doNexonPlayLogin.")
                    // Leaving for the external app pauses the process, which drops any timer
                    // started by a brief resume.
                    pendingCancelJob?.cancel()
                    pendingCancelJob = null
                }
            }
            // Registered before startActivity so the pause caused by leaving the game is observed.
            NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(lifecycleObserver!!)


            // Start launch activity for login external app.
            val loginUri = createNexonPlayLoginUri()
            ToyLog.dd("NexonPlay Login Uri = $loginUri")

            Intent(Intent.ACTION_VIEW, loginUri).apply {
                // Try to app auth login by NexonPlay.
                try {
                    // If no activity handles the URI, the thrown exception is caught and the
                    // attempt ends as UserCancel.
                    activity.startActivity(this)
                } catch (e: Exception) {
                    ToyLog.dd("NUINexonPlayLoginActivity startActivity() Fail, hashcode: ${this@NUINexonPlay.hashCode()}, error: ${e.message}")
                    it.safeResume(Pair(AuthErrorCode.UserCancel.value, bundleOf()))
                }
            }

        }.run {
            // Runs after the continuation resumes; it removes the receiver and observer and
            // returns the pair unchanged.
            unregisterReceiver(activity)
            return this
        }
    }

    /**
     * Find npsn(nexon sn) of current session.
     * @return valid npsn or empty string.
     */
    private fun findCurrentPlatformUserId(): String {
        // Only a positive nexonSn counts; no session, null, zero or a negative value gives "".
        val session = NXToySessionManager.getInstance().validSession
        return session?.nexonSn?.let {
            if (it > 0L) {
                // Returns from the whole function, not just the let block.
                return it.toString()
            }
            return@let null
        } ?: ""
    }

    /**
     * NexonPlay Login Uri.
     * scheme = appId + ".nexonplaylogin"
     * extra query parameters = landingUrl, platformUserID, callbackScheme, gid, appName, appIconUrl.
     */
    private fun createNexonPlayLoginUri(): Uri {
        // Parameters are appended in this order, each value URL-encoded by appendQueryParameter.
        // The callback scheme is the app id followed by ".nexonplaylogin".
        return Uri.parse(NEXON_PLAY_LOGIN_URI).buildUpon().let { uriBuilder ->
            // Landing url after login completed.
            uriBuilder.appendQueryParameter(KEY_LANDING_URL, "appauth")
            // Query parameter = platformUserId of current session.
            uriBuilder.appendQueryParameter(KEY_PLATFORM_USER_ID, findCurrentPlatformUserId())
            // Query parameter = callback scheme for reponse.
            uriBuilder.appendQueryParameter(KEY_CALLBACK_SCHEME, NXToyCommonPreferenceController.getInstance().appId + ".nexonplaylogin")
            // Query parameter = ServiceId
            uriBuilder.appendQueryParameter(KEY_GID, NXPApplicationConfigManager.getInstance().serviceId)
            // Query parameter = App name.
            uriBuilder.appendQueryParameter(KEY_APP_NAME, NXApplicationUtil.getApplicationName(applicationContext))
            // Query parameter = App icon remote inage url.
            uriBuilder.appendQueryParameter(KEY_APP_ICON_URL, NXPService.getAppAppAuthLoginIconUrl())
            return@let uriBuilder.build()
        }
    }

    /**
     * Find result data from broacast receiver(Intent)
     */
    private fun getLoginResult(intent: Intent?): Bundle? {
        // getBoolean returns false when the flag is absent, so a bundle without "error" counts as
        // a success.
        return intent?.getBundleExtra("bundle")?.takeIf { !it.getBoolean("error") }
    }

    /**
     * Unregister broadcast receiver.
     */
    private fun unregisterReceiver(activity: Activity) {
        // Both removals are null-checked, so calling this before registration does nothing.
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(it)
        }
        lifecycleObserver?.let {
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(it)
        }
    }

    /**
     * Guide popup for move to google play store for update or download NexonPlay app.
     * Every button and cancel reports NoActionRequired to the listener.
     */
    private fun showMoveToMarketPopup(activity: Activity, msg: Int, listener: NPAuthListener?) {
        // The message and button labels come from the SDK's locale, not the activity's.
        val localizedContext = NUILocaleManager.localizedContext(applicationContext)
        val localizeMsg = localizedContext.getString(msg)
        NUIAlertDialog(activity).apply {
            setMessage(localizeMsg)
            setPositiveButton(localizedContext.getString(R.string.confirm)) {
                // Show google store of NexonPlay.
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(NEXON_PLAY_MARKET_URL)
                    // If the store app is missing, startActivity throws; the error is only logged
                    // and the listener is still called.
                    `package` = "com.android.vending"
                }.let { intent ->
                    try {
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        // Just log when exception.
                        ToyLog.d(Authentication.AUTHENTICATION, "Failed to start NexonPlay market page. error:$e")
                    }
                }

                // The listener is called whether or not the store page opened.
                listener?.onResult(AuthErrorCode.NoActionRequired.value, localizeMsg, null)
            }
            setNegativeButton(localizedContext.getString(R.string.npres_cancel)) {
                listener?.onResult(AuthErrorCode.NoActionRequired.value, localizeMsg, null)
            }
            // A back press or outside-tap dismissal also gets the NoActionRequired answer that
            // both buttons give.
            setOnCancelListener {
                listener?.onResult(AuthErrorCode.NoActionRequired.value, localizeMsg, null)
            }

        }.show()
    }

    /**
     * Query parameter names used by createNexonPlayLoginUri for the login URI.
     */
    companion object {
        // NexonPlay json data key
        // NexonPlayLogin Key value.
        private val KEY_LANDING_URL = "landingUrl"
        private val KEY_APP_ICON_URL = "appIconUrl"
        private val KEY_APP_NAME = "appName"
        private val KEY_PLATFORM_USER_ID = "platformUserID"
        private val KEY_CALLBACK_SCHEME = "callbackScheme"
        private val KEY_GID = "gid"
        private val KEY_LOGIN_TYPE = "loginType"
    }
}
