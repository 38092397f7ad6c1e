/*
 * Holds process-wide configuration and session state: environment, platform, build, identifiers,
 * tokens and flags. Other code reads and writes these fields directly. Several fields can only be
 * assigned from inside this object. The header helper and the token and member-number lookups read
 * whatever values are current at call time, so those fields must be filled in before requests are
 * built.
 */
package app.cloud

import app.model.AppStatus
import app.model.AuthState
import app.model.BuildType
import app.model.Channel
import app.model.Platform
import app.runtime.AppRuntime
import io.ktor.http.HeadersBuilder

object AppConfig {
    var errorHandler: ((Throwable) -> Unit)? = null
        private set
    private var logger: (String) -> Unit = { println(it) }
    /**
     * Passing null restores the default println logger rather than turning logging off.
     */
    fun setLogger(block: ((String)->Unit)?){ logger = block ?: {println(it)} }

    private var patchUrl: String? = null
    var region: String? = null
        private set
    var gameCode: String? = null
    var serviceId: String = ""
    var userCode: String? = null
        private set

    var toyToken: String? = null
    var toyLocale: String = AppRuntime.getLocale()
        private set
    var memberSn: String = ""

    var sessionToken: String? = null
        private set
    var clientId: String? = null
        private set
    var deviceId: String? = null
        private set
    var locale: String? = null
        private set
    var environment: AppStatus = AppStatus.APP
    var platform: Platform = Platform.MTK
    var server: BuildType = BuildType.PROD
    var channel: Channel = Channel.UNDEFINED
    var state: AuthState = AuthState.UNDEFINED
        private set
    var debugMode: Boolean = false
    var forceUpdate: Boolean= false
    var devMode: Boolean=false
    var loggedIn: Boolean = false
        private set

    /**
     * In TOY_SDK mode this returns the stored memberSn; in every other environment it reads a user
     * code from preferences through AppRuntime, using the given application object.
     */
    fun resolveMemberSn(application: Any?): String {
        return if(environment == AppStatus.TOY_SDK) {
            memberSn
        } else {
            AppRuntime.getPreferenceString(application, "MTK_APP_TEST_PREFERENCE", "MTK_APP_TEST_USER_CODE")
        }
    }

    /**
     * Declared as a member extension, so it is callable only in AppConfig scope, for example
     * inside with(AppConfig). Empty memberSn or serviceId values are appended as empty header
     * values, not skipped.
     */
    fun HeadersBuilder.appendNexonHeaders() {
        append("nexon-member-sn", memberSn)
        append("nexon-service-id", serviceId)
        append("nexon-toy-locale", toyLocale)
    }

    /** The headers every cloud request ends with: the Nexon ones above. */
    fun appendExtraHeaders(headers: HeadersBuilder) = headers.appendNexonHeaders()

    /**
     * Both parts must hold, so an empty memberSn gives false even when a token is present.
     */
    fun hasToyToken(): Boolean = memberSn.isNotEmpty() && !toyToken.isNullOrEmpty()

    fun isNexon() = (platform == Platform.NEXON)
    fun isDevModeEnabled(): Boolean = devMode==true

    /**
     * Test patcher and test SDK environments fetch a token through SurveyFetcher using patchUrl;
     * TOY_SDK returns the cached toyToken; APP and every other status give null.
     */
    suspend fun fetchToyToken(): String? {
        return when(environment) {
            AppStatus.APP_TEST_PATCHER, AppStatus.APP_TEST_SDK -> {
                SurveyFetcher.fetchToken(patchUrl)
            }
            AppStatus.TOY_SDK -> {
                toyToken
            }
            else -> null
        }
    }

    /**
     * Null messages are dropped without reaching the logger.
     */
    fun logMessage(msg: String?) {
        if(msg != null) logger(msg)
    }

}
