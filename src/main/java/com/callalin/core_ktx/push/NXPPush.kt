/*
 * Sends push-related events to the push server: token registration, click and receive
 * acknowledgements, push logs and upstream button actions. Each method builds one request object,
 * creates a new NXPPushRequestManager and enqueues the request against an empty response type.
 * Registration needs a callback from the caller, and clicks may take one. The other methods use
 * fixed callbacks that at most write to the debug log. NXPPush holds no fields, so no state is
 * carried between calls and the methods need no particular order.
 */
package com.callalin.core_ktx.push

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.networking.rpcs.push.NXPPushRequestManager
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushAckRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushClickRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPPushLogRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPRegisterTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.push.request.NXPUpstreamRequest

object NXPPush {

    // registerToken
    fun registerPush(
        pushToken: String,
        npToken: String?,
        callback: NXPNetworkCallback<NXPEmptyResponse>
    ) {
        // The service id comes from the app config, and country and locale come from the shared
        // preferences. All three are read on every call rather than passed in.
        val serviceId = NXPApplicationConfigManager.getInstance().serviceId
        // Kotlin's toString on a nullable value turns a null npToken into the text "null", so the
        // request always gets a non-null string.
        val npToken = npToken.toString()
        val country = NXToyCommonPreferenceController.getInstance().country
        val locale = NXToyCommonPreferenceController.getInstance().locale

        val request = NXPRegisterTokenRequest(serviceId, pushToken, npToken, country, locale)
        val networkingManager = NXPPushRequestManager()

        // Success or failure is reported only to the caller's callback.
        networkingManager.enqueue(request, NXPEmptyResponse::class.java, callback)
    }

    // pushClick
    fun sendClickEventAck(
        pushId: String,
        messageId: String,
        callback: NXPNetworkCallback<NXPEmptyResponse> = object : NXPNetworkCallback<NXPEmptyResponse> {
            // Without a caller's callback the click's outcome only goes to the debug log.
            override fun onSuccess(response: NXPEmptyResponse) {
                ToyLog.d(Push.PUSH, "handlePushClickEvent request was successful. response:${response}")
            }

            override fun onFailure(nxpError: NXPError) {
                ToyLog.d(Push.PUSH, "handlePushClickEvent error:${nxpError.errorCode}, message:${nxpError.errorText}")
            }
        }
    ) {

        // Each click builds its own request and manager, so separate clicks never share a request
        // object.
        val request = NXPPushClickRequest(pushId, messageId)
        val networkingManager = NXPPushRequestManager()

        networkingManager.enqueue(request, NXPEmptyResponse::class.java, callback)
    }

    // receiveAck
    fun sendAck(
        message: Map<String, Any>
    ) {

        val request = NXPPushAckRequest(message)
        val networkingManager = NXPPushRequestManager()
        // Receive acks take no caller callback, so their outcome goes only to the debug log.
        networkingManager.enqueue(request, NXPEmptyResponse::class.java, object: NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(response: NXPEmptyResponse) {
                ToyLog.d(
                    Push.PUSH,
                    "handlePushReceiveEvent request was successful. response:${response}"
                )
            }

            override fun onFailure(nxpError: NXPError) {
                // A failure that carries the SUCCESS error code is not logged, so only other codes
                // appear in the debug log.
                if (nxpError.errorCode != NXToyErrorCode.SUCCESS.code) {
                    ToyLog.d(
                        Push.PUSH,
                        "handlePushReceiveEventEvent error:${nxpError.errorCode}, message:${nxpError.errorText}"
                    )
                }
            }
        })
    }

    // pushLog
    fun sendPushLog(
        logObject: Map<String, Any?>,
        npsn: String = NXToySessionManager.getInstance().validSession?.userId ?: "0",
        message: Map<String, Any>? = null
    ) {

        // npsn defaults to the valid session's user id, read on each call, and to "0" when there
        // is no valid session. The request takes message before npsn, unlike this method.
        // Fields without a value are left out of the log.
        val request = NXPPushLogRequest(logObject.filterValues { it != null }.mapValues { it.value!! }, message, npsn)
        val networkingManager = NXPPushRequestManager()

        networkingManager.enqueue(request, NXPEmptyResponse::class.java, object: NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(response: NXPEmptyResponse) {
                ToyLog.d(
                    Push.PUSH,
                    "handle toyPushLog request was successful. response:${response}"
                )
            }

            // A failed log upload is neither logged nor reported anywhere here.
            override fun onFailure(nxpError: NXPError) {
            }
        })
    }

    /**
     * Reports a push button action by sending the target url, the button's info and the original
     * push message together in one upstream request.
     */
    fun sendUpstream(
        url: String,
        buttonInfo: Map<String, Any>,
        message: Map<String, Any>
    ) {

        val request = NXPUpstreamRequest(url, buttonInfo, message)
        val networkingManager = NXPPushRequestManager()

        networkingManager.enqueue(request, NXPEmptyResponse::class.java, object: NXPNetworkCallback<NXPEmptyResponse> {
            override fun onSuccess(response: NXPEmptyResponse) {
                ToyLog.d(
                    Push.PUSH,
                    "handleUpstreamAction request was successful. response:${response}"
                )
            }

            // As with push logs, an upstream failure leaves no trace in the debug log.
            override fun onFailure(nxpError: NXPError) {
            }
        })
    }

}
