/*
 * Waits for a receipt's delivery by polling its stamp status and suspending whoever calls start
 * until an outcome arrives. start registers for process lifecycle events, stores the continuation
 * and launches a NUIPollingHandler, which runs fetch on Dispatchers.IO and passes each result to
 * onReceiveEvent. dispatchResult is the single exit: it stops polling, unregisters the observer
 * and resumes the stored continuation once, whether the outcome comes from a status, a failure,
 * running out of retries or onPause.
 */
package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core.android.NXPProcessLifecycleObserver
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * [NUIBillingDeliveryTracker]는 stamp 상태를 주기적으로 조회하여 <br/>
 * 해당 Receipt에 대한 Delivery 정보가 들어왔는지 확인하는 역할을 합니다.
 * @param stampId : 영수증 ID
 */
internal class NUIBillingDeliveryTracker(private val stampId: String): NUIPollingRequestFetcher<NXPStampStatusResponse>,
    NUIPollingReceiver<NXPStampStatusResponse>,
    NXPProcessLifecycleObserver {

    /**
     * Set only while start is suspended, and cleared before resuming so a second outcome cannot
     * resume it again.
     */
    private var trackerContinuation: Continuation<Pair<NXPStampStatus, NUIStoreError?>>? = null
    private var pollingHandler: NUIPollingHandler<NXPStampStatusResponse>? = null

    private fun dispatchResult(status: NXPStampStatus, error: NUIStoreError?) {
        stop()
        NUIStoreLog.dd("[stamp delivery] dispatch result...")

        // A later outcome, such as onPause after Finished, finds this null and only repeats the
        // stop.
        val delayContinuation = trackerContinuation ?: return
        trackerContinuation = null
        delayContinuation.resume(Pair(status, error))
    }

    private fun stop() {
        NUIStoreLog.dd("[stamp delivery] stop tracking...")

        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(this)

        pollingHandler?.stop()
        pollingHandler = null
    }

    /**
     * Builds a fresh status request from NUIStore.ticket and stampId on every call, and wraps an
     * RPC failure in a stampError so that onReceiveEvent receives a NUIStoreError.
     */
    override suspend fun fetch(): Result<NXPStampStatusResponse> {
        val sdk = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.StampStatus(
                NUIStore.ticket,
                stampId)
        )

        val rpcService = NXPStampApiService()
        return rpcService.stampStatus(sdk).fold(
            onSuccess = { response ->
                NUIStoreLog.dd("[stamp/status - success] responseObject:$response")
                Result.success(response)
            },
            onFailure = { error ->
                val e = error as NXPError
                NUIStoreLog.e(
                    Store.DELIVERY,
                    "[stamp/status - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to e.toJsonString().toString())
                )
                Result.failure(NUIStoreErrors.stampError(e))
            }
        )
    }

    override fun onReceiveEvent(result: Result<NXPStampStatusResponse>) {
        result.onSuccess { response ->
            val status = NXPStampStatus.convertIntToStatus(response.txStatus)

            // Verified and DeliveryFailed keep polling, Finished ends with no error, and any other
            // status ends with an invalid-status error that carries its raw value.
            when (status) {
                NXPStampStatus.Verified, NXPStampStatus.DeliveryFailed -> {
                    NUIStoreLog.dd("[stamp delivery] continue...")
                }
                NXPStampStatus.Finished -> {
                    NUIStoreLog.dd("[stamp delivery] finished...")
                    dispatchResult(status = status, error = null)
                    return
                }
                else -> {
                    dispatchResult(
                        status = status,
                        error = NUIStoreErrors.innerInvalidDeliveryStatusError(status.rawValue)
                    )
                    return
                }
            }
        }
        // Failures come from fetch or from the handler once its attempts run out; a fetch failure
        // ends tracking at once, because the handler neither waits nor retries after it.
        result.onFailure { error ->
            val e = error as NUIStoreError
            dispatchResult(status = NXPStampStatus.Unknown, error = e)
        }
    }

    /**
     * Moving the process to the background ends tracking with an Unknown status and a force-stop
     * error.
     */
    override fun onPause() {
        NUIStoreLog.dd("[stamp delivery] onPause...")
        dispatchResult(
            status = NXPStampStatus.Unknown,
            error = NUIStoreErrors.innerCheckDeliveryForceStopError("Did enter background.")
        )
    }

    override fun onResume() {
        NUIStoreLog.dd("[stamp delivery] onResume...")
    }

    /**
     * Returns only when dispatchResult resumes it; the observer is registered first so that going
     * to the background during the initial wait also ends tracking.
     */
    suspend fun start(): Pair<NXPStampStatus, NUIStoreError?> = suspendCoroutine { continuation ->
        NUIStoreLog.dd("[stamp delivery] start tracking...")

        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(this)

        trackerContinuation = continuation
        // With these values the first fetch runs after 2 s, and each Verified result adds a 2 s
        // wait; after five such results, roughly 12 s in, exceedRetryError ends tracking.
        pollingHandler = NUIPollingHandler(
            requestFetcher = this,
            receiver = this,
            frequencyTimeSecs = 2,
            retryCount = 5
        ).also {
            it.start(delayMillis = 2000)
        }
    }
}
