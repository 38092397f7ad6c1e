package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmNXLogModel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The toy SDK's session with the survey server: login announces which features the host turned on
 * (LoginRequest) with the player's token as user code; NX logs from the host are taken in once logged in.
 */
object KmmTOYManager {
    var actionHandler: KmmActionHandler? = null
    var isLoggedIn: Boolean = false
        private set

    /**
     * Calls back on the UI thread with true and the server's answer, or false and the error text.
     */
    fun login(callback: (Boolean, String) -> Unit) {
        val request = LoginRequest(
            recording = KmmIdentityManager.nexon_streaming_enabled,
            survey = KmmIdentityManager.nexon_in_app_survey_enabled,
            capture = KmmIdentityManager.nexon_continuous_screen_capture_enabled,
            alwaysOnRecording = KmmIdentityManager.nexon_always_on_recording,
            os = "aos",
            locale = KmmIdentityManager.nexon_toy_locale
        )
        val params = KmmNetworkManager.json.encodeToJsonElement(LoginRequest.serializer(), request).jsonObject
        KmmNetworkManager.scope.launch {
            val outcome = try {
                val answer = KmmRemoteAppTestNetwork.routeCall("login", params, loginCode = KmmIdentityManager.nexon_np_token)
                isLoggedIn = true
                true to answer
            } catch (e: Throwable) {
                isLoggedIn = false
                false to (e.message ?: "Unknown Error")
            }
            KmmIdentityManager.printToyDebugMessage("lorralor: login ${if (outcome.first) "succeeded" else "failed: ${outcome.second}"}")
            Platform().runOnUiThread { callback(outcome.first, outcome.second) }
        }
    }

    /**
     * An NX log is {"type":"<key>","<key>":{…}}; anything else, or a log before login, is dropped.
     */
    fun handleNXLog(nxLogString: String) {
        if (!isLoggedIn) return
        val model = try {
            val body = KmmNetworkManager.json.parseToJsonElement(nxLogString).jsonObject
            val key = body["type"]!!.jsonPrimitive.content
            KmmNXLogModel(key, body[key]!!.jsonObject.toString())
        } catch (e: Throwable) {
            return
        }
        KmmIdentityManager.printToyDebugMessage("lorralor: nx log $model")
    }
}
