/*
 * Runs work on a worker thread and keeps that thread blocked until the work reports a result, then
 * delivers the result on the main thread. run calls startTask and waits on the latch; startTask's
 * work must call onComplete, which posts dispatchResult and releases that latch.
 */
package com.callalin.core_ktx.core.utils.concurrent

import androidx.annotation.WorkerThread
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import java.util.concurrent.CountDownLatch

abstract class NXPSerialTask<T, R>(
    private val callback: T
) : Runnable {
    private val countDownLatch = CountDownLatch(1)

    fun onComplete(result: R) {
        NXPActivityUtil.getMainHandler().post {
            dispatchResult(callback, result)
        }
        countDownLatch.countDown()
    }

    @WorkerThread
    abstract fun startTask()

    abstract fun dispatchResult(callback: T, result: R)

    override fun run() {
        try {
            startTask()
            // Returns only after onComplete has counted the latch down.
            countDownLatch.await()
        } catch (e: Exception) {
            if (e is InterruptedException) {
                // Sets the interrupt flag again, since the exception clears it.
                Thread.currentThread().interrupt()
            }
            ToyLog.e(
                category = DefaultCategory.COMMON,
                message = "SerialTask exception [${e.localizedMessage}], stackTrace: ${e.stackTrace.joinToString()}"
            )
        }
    }
}
