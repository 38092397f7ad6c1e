package io.lorralor.sharedmodule.manager

import io.ktor.http.HeadersBuilder
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSDKType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmUser

object KmmIdentityManager {


    val participant: KmmCampaignParticipant? = null
    val userId: String? = null
    val campaignId: String? = null

    private val encryptedUserCode: String? = null
    val applicationId: String? = null
    val clientKey: String? = null
    val restAPIKey: String? = null

    var serverUrlStr: String? = null
    private val user: KmmUser? = null
    val sessionToken: String? = null
    val unHashedScreenName: String? = null


    val firebaseCallback: ((Throwable) -> Unit)? = null
    val sessionTokenCallback: (() -> Unit)? = null

    var systemType: KmmSystemType = KmmSystemType.APP
    var platform: KmmPlatformType = KmmPlatformType.MTK
    var environment: KmmEnvironmentType = KmmEnvironmentType.PROD
    // default: print to stdout
    private var debugMessageCallback: (String) -> Unit = { println(it) }
    val appNameString: String = "lorralor"

    var nexon_np_token: String? = null
    var nexon_streaming_enabled: Boolean = false
    var nexon_in_app_survey_enabled: Boolean = false
    var nexon_continuous_screen_capture_enabled: Boolean = false
    val nexon_always_on_recording: Boolean = false


    var nexon_guid: String = ""
    var nexon_service_id: String = ""
    /**
     * Read once when the object initializes; later device locale changes are not reflected here.
     */
    val nexon_toy_locale: String = Platform().fullLocale
    var nexon_os_type: KmmOSType = KmmOSType.UNDEFINED
    val nexon_pc_sdk_type: KmmSDKType = KmmSDKType.UNDEFINED


    ////
    // Helpers
    ////
    fun isNexon(): Boolean = platform == KmmPlatformType.NEXON

    /**
     * True only when the player's guid is set and the token is neither null nor empty.
     */
    fun hasToyToken(): Boolean = nexon_guid.isNotEmpty() && !nexon_np_token.isNullOrEmpty()

    fun isToyEnabledContinuousScreenCapture(): Boolean = nexon_continuous_screen_capture_enabled

    /**
     * TOY_SDK returns the np token directly, app-test system types decrypt the stored code, and
     * every other system type yields null.
     */
    suspend fun getUserCode(): String? =
        when (systemType) {
            KmmSystemType.TOY_SDK -> nexon_np_token
            KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK -> encryptedUserCode?.let { KmmUserCodeManager.getEncryptedUserCode(it) }
            else -> null
        }

    /**
     * Prefers userId and falls back to the user record's id only when userId is null; signed in
     * through the toy SDK (no user record), the user is the toy guid.
     */
    fun getMyUserId(): String? = if (userId == null) user?.objectId ?: nexon_guid.ifEmpty { null } else userId

    /**
     * Toy SDK uses the guid; every other system reads the persisted app-test preference.
     */
    fun getAppTestUserCode(context: Any?): String? =
        if (KmmIdentityManager.systemType == KmmSystemType.TOY_SDK) KmmIdentityManager.nexon_guid
        else {
            Platform().getPersistentStringOnDevice(context, "MTK_APP_TEST_PREFERENCE", "MTK_APP_TEST_USER_CODE")
        }

    /**
     * Null messages are dropped and never reach the callback.
     */
    fun printToyDebugMessage(message: String?) {
        if (message != null) {
            debugMessageCallback(message)
        }
    }

    fun setDebugLoggerCallback(callback: ((String) -> Unit)?) {
        // falls back to printing to stdout
        debugMessageCallback = callback ?: { println(it) }
    }

    /**
     * Appends the toy SDK's headers to the builder, with the values as currently set.
     */
    fun setToySdkHeaders(builder: HeadersBuilder) = with(builder) {
        append("nexon-member-sn", nexon_guid)
        append("nexon-service-id", nexon_service_id)
        append("nexon-toy-locale", nexon_toy_locale)
    }

}
