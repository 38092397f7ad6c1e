package io.lorralor.sharedmodule.manager

import kotlin.coroutines.Continuation

/**
 * Lets a failed resume be handed to runOnUiThread as a plain function.
 */
internal class ResumeWithException(private val continuation: Continuation<Any?>, private val error: Throwable) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.failure(error))
    }
}
