/*
 * Pairs an optional KmmJob with the epoch-millisecond time of creation; EMPTY carries no job.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.model.KmmJob

private class RecordingJob(val job: KmmJob? = null) {
    companion object {
        val EMPTY = RecordingJob()
    }

    val createdAt: Long = Clock.System.now().toEpochMilliseconds()
}
