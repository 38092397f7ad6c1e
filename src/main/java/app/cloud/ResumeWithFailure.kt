/*
 * Callback resuming a continuation with the given throwable as its failure result.
 */
package app.cloud

import kotlin.coroutines.Continuation

internal class ResumeWithFailure(
    private val continuation: Continuation<Any?>,
    private val error: Throwable,
) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.failure(error))
    }
}
