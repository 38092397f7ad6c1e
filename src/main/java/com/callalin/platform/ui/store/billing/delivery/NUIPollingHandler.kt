package com.callalin.platform.ui.store.billing.delivery

import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampResponseBase
import com.callalin.platform.ui.store.NUIStoreErrors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NUIPollingHandler<T: NXPStampResponseBase>(
    private val requestFetcher: NUIPollingRequestFetcher<T>,
    private val receiver: NUIPollingReceiver<T>,
    frequencyTimeSecs: Long = 3,
    private val retryCount: Int = 0
) {
    /**
     * With the default 3 s this gives 3000 ms.
     */
    private val pollingFrequencyTimeMs: Long = frequencyTimeSecs * 1000
    /**
     * When retryCount is 0, only one fetch is made and no exceed-retry error is sent.
     */
    private val isRetryTask: Boolean = retryCount > 0

    private var pollingJob: Job? = null

    private fun dispatchReceiverResult(result: Result<T>) {
        receiver.onReceiveEvent(result)
    }

    private suspend fun poll() {
        repeat(retryCount) {
            val result = withContext(Dispatchers.IO) {
                requestFetcher.fetch()
            }
            dispatchReceiverResult(result)

            // A failed fetch is retried immediately, without waiting.
            if (result.isSuccess) {
                delay(pollingFrequencyTimeMs)
            }
        }

        // This is sent even if the receiver already has its final result, so a receiver must
        // ignore events once it has finished.
        dispatchReceiverResult(Result.failure(NUIStoreErrors.exceedRetryError()))
    }

    private suspend fun singlePoll() {
        val result = withContext(Dispatchers.IO) {
            requestFetcher.fetch()
        }
        dispatchReceiverResult(result)
    }

    /**
     * 비교적 짧은 작업을 담은 길게 실행되는 코루틴은 일반적으로 작업에 전용 스레드 풀을 사용하지 않고 기본 디스패처를 사용합니다.
     * 처리 완료까지 수 분이 걸리는 작업의 경우 기본 디스패처의 스레드를 잠그지 않도록 주의해야 합니다.
     * Dispatchers.IO 디스패처 는 대기 중이지만 적극적으로 작업하지 않는 차단 작업을 실행하기 위한 스레드 풀을 사용합니다.
     * @param delayMillis  : Delay 시간을 ms(밀리초) 단위로 설정하세요
     */
    fun start(delayMillis: Long = 0) {
        // Runs on Main, so receiver callbacks arrive on the main thread; only fetch moves to IO.
        // Only stop cancels this job.
        pollingJob = CoroutineScope(Dispatchers.Main).launch {
            delay(delayMillis)

            if (isRetryTask) {
                poll()
            } else {
                singlePoll()
            }
        }
    }

    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
    }
}
