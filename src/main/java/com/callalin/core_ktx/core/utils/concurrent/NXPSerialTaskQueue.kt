/*
 * Feeds NXPSerialTask instances to one single-thread executor so they run one after another. Each
 * task blocks its thread until onComplete, so the next starts only after the previous one
 * completes. Every use of the executor holds lock. Shutting down drops the executor, and a later
 * submit creates a fresh one, so the queue can be reused.
 */
package com.callalin.core_ktx.core.utils.concurrent

import com.callalin.core_ktx.core.log.ToyLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class NXPSerialTaskQueue {

    private var executor: ExecutorService? = Executors.newSingleThreadExecutor()
    private val lock = Any()

    fun shutdown() {
        synchronized(lock) {
            executor?.let {
                ToyLog.dd("$it shutdown.")
                it.shutdown()
                executor = null
            }
        }
    }

    fun shutdownNow(): List<Runnable> {
        synchronized(lock) {
            executor?.let {
                ToyLog.dd("$it shutdownNow.")
                val runnable = it.shutdownNow()
                executor = null
                return runnable
            }
        }
        return emptyList()
    }

    fun submit(task: NXPSerialTask<*, *>): Future<*> {
        synchronized(lock) {
            val available = executor ?: Executors.newSingleThreadExecutor().also {
                executor = it
            }

            ToyLog.dd("$available submit. task:$task")
            return available.submit(task)
        }
    }
}
