/*
 * Stamps its creation time; getDefault returns one instance created when the companion
 * initializes.
 */
package app.cloud

import app.question.model.Job
import app.time.ClockSource

private class SessionInfo {
    private val createdAt: Long = ClockSource.now().epochMillis()

    constructor(job: Job? = null) {
    }

    companion object {
        private val defaultInstance = SessionInfo()
        fun getDefault() = defaultInstance
    }
}
