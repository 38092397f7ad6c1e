/*
 * Connects the account module to the optional Lorralor SDK through MTKManager. initialize checks
 * the classpath for the SDK and for WebRTC screen capture, then registers a session observer. Each
 * session change or update re-initializes the SDK with the current usage flags and subscribes to
 * the livestream target. Incoming events for that target have an embedded log pulled from their
 * body and passed to handleNXLog. While isLoaded is false, each public entry point returns without
 * touching MTKManager, and showSurvey returns false.
 */
package kr.co.callalin.npaccount.lorralor

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXJsonUtil
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback

import kr.co.callalin.lorralor.MTKManager
import kr.co.callalin.lorralor.LorralorUsage
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult
import kr.co.callalin.npaccount.services.NXPService

object MTKSDK {

    private const val LIVE_STREAM_SDK_TARGET = "lorralor"

    private val sessionObserver: NXPToySessionObserver = object: NXPToySessionObserver {

        private fun initMTKToySDK(session: NXToySession?) {
            // isLoaded is set only by loadClasses, so without the SDK a session notification does
            // nothing, including the livestream subscription.
            if (!isLoaded) return
            MTKManager.initMTKToySDK(session, lorralorUsage)

            subscribeLivestreamSdkTarget()
        }

        override fun onChange(session: NXToySession?) {
            initMTKToySDK(session)
        }

        override fun onUpdate(session: NXToySession) {
            initMTKToySDK(session)
        }
    }

    /**
     * Recomputed on every read from the service's current usage. Streaming needs both the service
     * flag and the WebRTC class, so canStreaming true with isRTCEnabled false gives false.
     */
    internal val lorralorUsage: LorralorUsage
        get() {
            val usage = NXPService.getInstance().lorralorUsage

            return LorralorUsage(
                usage.canStreaming() && isRTCEnabled,
                usage.canSurvey(),
                usage.canScreenshot()
            )
        }

    /**
     * Keeps a logger given to setLogger before loading, so that loadClasses can pass it to
     * MTKManager.initialize.
     */
    private var resultCallback: NXPMTKStringCallback? = null

    private var isLoaded = false
    private var isRTCEnabled = false

    fun handleNXLog(nxLogString: String?) {
        if (!isLoaded) return
        MTKManager.handleNXLog(nxLogString!!)
    }

    fun initialize(applicationContext: Context) {
        loadClasses(applicationContext)
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isLoaded) return
        MTKManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (!isLoaded) return
        // Turns a nullable permissions array into a non-null array, using an empty array when it
        // is null.
        MTKManager.onRequestPermissionResult(activity, requestCode, permissions?.map { it }?.toTypedArray() ?: emptyArray(), grantResults)
    }

    /**
     * The survey screen over the game: a pack's sections (packType "survey", "inapp", ...) or, with
     * packType "interview", the one question questionId. Its answer comes back to the activity's
     * onActivityResult with requestCode. Nothing opens before the survey SDK is loaded.
     */
    fun showSurvey(activity: Activity, packType: String, packId: String?, participantId: String?, questionId: String?,
                   scrollType: Int, requestCode: Int): Boolean {
        if (!isLoaded) return false
        val intent = Intent(activity, io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity::class.java)
        intent.putExtra("packType", packType)
        intent.putExtra("EXTRA_SURVEYPACK_ID", packId)
        intent.putExtra("EXTRA_PARTICIPANT_ID", participantId)
        intent.putExtra("EXTRA_SURVEYQUESTION_ID", questionId)
        intent.putExtra("EXTRA_SCROLL_TYPE", scrollType)
        activity.startActivityForResult(intent, requestCode)
        return true
    }

    fun setLogger(cb: NXPMTKStringCallback) {
        // Before loading the callback is only stored; once loaded it goes straight to MTKManager
        // and the stored copy is cleared.
        if (!isLoaded) {
            resultCallback = cb
            return
        }
        resultCallback = null
        MTKManager.setupDebugMessageBlock(cb)
    }

    private fun loadClasses(applicationContext: Context) {

        try {
            // The Ktor HttpClient class serves as a presence check. If it is missing, or if
            // MTKManager.initialize throws, isLoaded stays false.
            Class.forName("io.ktor.client.HttpClient")
            MTKManager.initialize(applicationContext, resultCallback, NXPEngine.isEngine())
            isLoaded = true
        } catch (e: Exception) {
            ToyLog.d("Lorralor sdk not found :$e")
        }

        try {
            // This check runs separately from the SDK check, so isRTCEnabled can be true even when
            // isLoaded is false.
            Class.forName("org.webrtc.ScreenCapturerAndroid")
            isRTCEnabled = true
        } catch (e: Exception) {
            ToyLog.d("Lorralor sdk RTC not found")
        }
    }

    private fun subscribeLivestreamSdkTarget() {
        NPAccount.getInstance()!!.subscribeLivestreamSdkTarget(LIVE_STREAM_SDK_TARGET)
        NPAccount.getInstance()!!.registerLivestreamSdkTargetEvent(LIVE_STREAM_SDK_TARGET) { result ->
            handleLivestreamEvent(result)
        }
    }

    private fun handleLivestreamEvent(result: NPLivestreamEventResult) {
        // Only events named "im::sdk_event::lorralor" are handled.
        if (result.getResult().getEventName() != "im::sdk_event::$LIVE_STREAM_SDK_TARGET") return

        try {
            val nxLog = NXJsonUtil.fromJsonString(result.getResult().getBody())
            // Expects a body shaped like {"ls_data":{"message":{"data":"..."}}} and forwards the
            // inner data string. Any parse failure or missing field is silently ignored.
            handleNXLog(nxLog.getAsJsonObject("ls_data").getAsJsonObject("message").get("data").asString)
        } catch (ignore: Exception) {

        }
    }
}
