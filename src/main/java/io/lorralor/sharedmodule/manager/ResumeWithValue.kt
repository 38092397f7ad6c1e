/*
 * Resumes the stored continuation successfully with the stored value when invoked as a function.
 */
package io.lorralor.sharedmodule.manager

import kotlin.Result
import kotlin.coroutines.Continuation

internal class ResumeWithValue(private val continuation: Continuation<Any?>, private val value: Any?): () -> Unit {
    override fun invoke() {
        continuation.resumeWith(Result.success(value))
    }
}
