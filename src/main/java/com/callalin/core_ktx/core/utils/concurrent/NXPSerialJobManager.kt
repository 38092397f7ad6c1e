package com.callalin.core_ktx.core.utils.concurrent

import com.callalin.core_ktx.core.log.ToyLog
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NXPSerialJobManager {
    /**
     * One mutex per manager instance, so serialization applies only to jobs submitted through the
     * same instance.
     */
    private val mutex: Mutex = Mutex()

    /**
     * Submits a task to the serial job manager.
     */
    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        block: suspend CoroutineScope.() -> T
    ): T =
        mutex.withLock {
            // The lock is held until the block completes, so a block starts only after the previous one
            // has finished.
            withContext(dispatcher) {
                ToyLog.dd("job ${block.hashCode()} is started")

                block.invoke(this)
            }
        }
}
