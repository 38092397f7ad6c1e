/*
 * Callback resuming a continuation successfully with data, which may be null.
 */
package app.cloud

import kotlin.coroutines.Continuation

class ResumeWithData(
    private val continuation: Continuation<Any?>,
    private val data: Any?,
) : () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(data))
    }
}
