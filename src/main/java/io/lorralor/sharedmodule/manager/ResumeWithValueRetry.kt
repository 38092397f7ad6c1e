/*
 * Resumes the held continuation with a success result carrying the held value when invoked.
 */
package io.lorralor.sharedmodule.manager

import kotlin.coroutines.Continuation

class ResumeWithValueRetry (private val continuation: Continuation<Any?>, private val value: Any?) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(value))
    }
}
