/*
 * Wraps the SDK manager object behind two flags that gate every later call. Calling initialize
 * sets up the SDK, enables screen capture only for engine callers, attaches an optional log
 * callback, and then marks the SDK as loaded. Calling initMTKToySDK must follow initialize. It
 * logs in with the service id, user id, token, server URL and environment, and it marks the SDK as
 * activated only when all of these are present and at least one feature is enabled. Activity
 * results, permission results and log messages reach the SDK only after activation.
 */
package kr.co.callalin.lorralor

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySession
import com.callalin.core.toylog.ToyLog
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback

import io.lorralor.android.apptest.NexonGSMTKManager

internal object MTKManager {
    private var isLoaded = false
    private var isActivated = false

    /**
     * This is recomputed on each read and gives "prod" only for the Live environment and "debug"
     * for every other environment.
     */
    private val env: String
        get() = if (NXPApplicationConfigManager.getInstance()
                .getServerEnvironment() == NXPApplicationConfigInterface.ServerEnvironment.Live
        ) "prod" else "debug"

    fun initialize(context: Context, resultCallback: NXPMTKStringCallback?, isEngine: Boolean) {
        with(NexonGSMTKManager) {
            this.initialize(context)
            this.setScreenCaptureEnabled(isEngine)
            setupDebugMessageBlock(resultCallback)
        }

        isLoaded = true

    }

    fun setupDebugMessageBlock(callback: NXPMTKStringCallback?) {
        // With a null callback, no log listener is set.
        if (callback == null) return

        NexonGSMTKManager.setLogListener { log: String -> callback.op(log) }
    }

    fun initMTKToySDK(session: NXToySession?, lorralorUsage: LorralorUsage) {

        // A call before initialize, or one without a session, clears any earlier activation.
        if (!isLoaded || session == null) {
            isActivated = false
            return
        }

        val serviceId = NXPApplicationConfigManager.getInstance().getServiceId()
        val guid = session.getUserId()
        val npToken = session.getNptoken()
        val url = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Lorralor)
        val environment = env

        // The session token itself is never written to the log.
        ToyLog.dd("MTKSDK - toyInitialize (serviceId : $serviceId, guid : $guid, npToken : ${npToken?.let { "***" }}, serverURL : $url, lorralorUsage : $lorralorUsage, environment : $environment)")

        // When any check fails here, isActivated keeps its previous value; for example, a null
        // user id skips the login but leaves an earlier true in place.
        if (guid != null && npToken != null && serviceId != "" && lorralorUsage.serviceAvailable()) {
            NexonGSMTKManager.login(
                serviceId, guid, npToken, url,
                lorralorUsage.useStreaming, lorralorUsage.useSurvey, lorralorUsage.useScreenshot, null, environment
            )
            isActivated = true
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isActivated) return
        // Once activated, callers must pass a non-null activity, because it is force-unwrapped.
        NexonGSMTKManager.onActivityResult(activity!!, requestCode, resultCode, data)
    }

    fun onRequestPermissionResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray?
    ) {
        if (!isActivated) return
        // Both the activity and grantResults are force-unwrapped, so neither may be null after
        // activation.
        NexonGSMTKManager
            .onRequestPermissionsResult(activity!!, requestCode, permissions, grantResults!!)
    }

    fun handleNXLog(nxLogString: String) {
        if (!isActivated) return
        NexonGSMTKManager.logNxMessage(nxLogString)
    }

}
