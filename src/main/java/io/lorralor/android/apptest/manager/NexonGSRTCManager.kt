package io.lorralor.android.apptest.manager

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjection
import io.lorralor.android.apptest.MTKApplicationTracker
import io.lorralor.android.apptest.NexonGSMTKService
import io.lorralor.sdk.mtk_client_rtc.MTKPublisher
import io.lorralor.sdk.mtk_client_rtc.MTKRTCDataManager
import io.lorralor.sdk.mtk_client_rtc.MTKVideoChatClient
import io.lorralor.sdk.mtk_client_rtc.Util.MTKError
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.datetime.Instant
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.manager.KmmTOYManager
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.webrtc.EglBase

object NexonGSRTCManager : MTKVideoChatClient.MTKRTCClientCoreListener, CoroutineScope {
    /**
     * Each access makes a fresh Job, so launched coroutines share no parent and cannot be
     * cancelled together.
     */
    override val coroutineContext: CoroutineContext
            get() = Job() + Dispatchers.Default

    private var commandID: String = ""
    private var endTime: Instant = ZERO_TIME
    private var mainPublisher: MTKPublisher? = null
    private var mediaProjectIntent: Intent? = null
    private var mtkVideoChatClient: MTKVideoChatClient? = null
    private var isProjecting = false
    private var onRecordingFinished: (String) -> Unit = {}

    override fun onChangedClientState(
        client: MTKVideoChatClient?,
        statestart: MTKVideoChatClient.MTKVideoChatClientState?
    ) {
        if (statestart == MTKVideoChatClient.MTKVideoChatClientState.connected) {
            // A repeated connected state must not publish a second screen stream.
            if (mainPublisher != null) return

            mediaProjectIntent?.let {
                mainPublisher = MTKPublisher.makeScreenPublisher(it, object : MediaProjection.Callback() {
                    override fun onStop() {
                        // Ending capture from outside, for example from the system UI, also ends
                        // streaming.
                        stopRTCStreaming("media projection stopped")
                        super.onStop()
                    }
                })
                mainPublisher?.setPublishAudio(false)
                mainPublisher?.setPublishVideo(true)
                client?.publish(mainPublisher)
                isProjecting = true
            }
        }
    }

    override fun onError(client: MTKVideoChatClient?, e: MTKError?) {
        stopRTCStreaming(e?.message ?: "Unknown error")
    }

    fun handleStreamingJob() {
        // An empty commandID means no recording is active. With ZERO_TIME as endTime, isFinished
        // is always true.
        if (commandID.length > 0 && isFinished() && isProjecting) {
            stopRTCStreaming("Recording time expiration")
        }
    }

    private fun isFinished(): Boolean {
        return endTime < Clock.System.now()
    }

    fun mediaProjectPermissionHandling(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            // Other request codes are ignored.
            1111 -> {
                when {
                    resultCode == Activity.RESULT_OK && data != null -> {
                        mediaProjectIntent = data
                        // The service starts before streaming, so the foreground state exists
                        // before capture begins.
                        NexonGSMTKService.run {
                            /*
                            * 아래 mainPublisher는 isProjecting이 false일 때는 null이고
                            stopRTCStreaming에서 NexonGSMTKService.stop()에 인해사 해당 run의 onStop이 호출되서 무시하면된다.
                            * */
                            mainPublisher?.stopScreenCapturer()
                        }

                        startRTCStreaming()
                    }
                    else -> stopRTCStreaming("media projection failed")
                }
            }
        }
    }

    private fun startRTCStreaming() {
        launch {
            KmmRemoteAppTestNetwork.callGetJanusRoomInfo(commandID) { roomInfo, throwable ->
                when {
                    throwable != null -> {
                        KmmTOYManager.reportSkippedJob(commandID, "getJanusRoomInfo failed")
                        stopRTCStreaming("getJanusRoomInfo failed")
                    }
                    roomInfo != null -> {
                        MTKRTCDataManager.setRecordingPath(roomInfo.recordingPath)
                        initRTC(roomInfo)
                    }
                }
            }
        }
    }

    private fun initRTC(roomInfo: KmmJanusRoomInfo) {
        mtkVideoChatClient = MTKVideoChatClient.Builder()
            .context(MTKApplicationTracker.app)
            .bucket(roomInfo.bucketName)
            .socketURL(roomInfo.socketUrl)
            .roomId(roomInfo.id)
            .roomPin(roomInfo.pin)
            .stunUri(roomInfo.stunUrlStr)
            .secret("")
            .eglBase(EglBase.create())
            .sId(MTKApplicationTracker.sessionId)
            .apiToken(roomInfo.apiToken)
            .baseFeature("apptest_sdk")
            .coreListener(this)
            .targetServer("sdk")
            .userId(KmmIdentityManager.nexon_guid)
            .projectId(KmmIdentityManager.nexon_service_id)
            .roomType("screenrecording")
            .roomToken(commandID)
            .isMicrophoneAllowed(false)
            .build()

        mtkVideoChatClient?.connect()
    }

    fun stopRTCStreaming(reason: String) {
        // Runs even when not projecting, so the finish callback always fires. It is then swapped
        // for a no-op so it fires once.
        resetRecordingInfo(reason)

        if (!isProjecting && mediaProjectIntent == null) return
        // Both are cleared before disconnecting, so reentrant calls from onError or projection
        // onStop return early.
        isProjecting = false
        mediaProjectIntent = null

        mtkVideoChatClient?.disconnect()

        NexonGSMTKService.stop()
        // Nulled only after stop(), whose onStop callback still calls stopScreenCapturer on this
        // publisher.
        mainPublisher = null
    }

    private fun resetRecordingInfo(reason: String) {
        onRecordingFinished(reason)
        setRecordingInfo("", ZERO_TIME) {}
    }

    private fun setRecordingInfo(commandID: String, endTime: Instant, onRecordingFinished: (reason: String) -> Unit) {
        this.commandID = commandID
        this.endTime = endTime
        this.onRecordingFinished = onRecordingFinished
    }
}
