/*
 * Wraps a continuation and its value so that resuming it can run later as a plain callback.
 */
package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeWithFetchValue<T>(
    private val continuation: Continuation<T>,
    private val value: T
    ): () -> Unit {

    override fun invoke() {
        continuation.resume(value)
    }
}
