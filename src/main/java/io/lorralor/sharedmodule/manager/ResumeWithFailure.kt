/*
 * Resumes a continuation with a failure when invoked. It takes the message from the second part of
 * the split error text, then from the error's own message, and otherwise uses the fixed text
 * "Unknown Error".
 */
package io.lorralor.sharedmodule.manager

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ResumeWithFailure(private val errorParts: Array<String>?, private val scope: CoroutineScope, private val continuation: Continuation<Any?>, private val error: Throwable): () -> Unit {
    override fun invoke() {
        when {
            // Prefer the message part of the split error text, minus its last three characters
            errorParts != null && errorParts.size > 1 && errorParts[1].length > 5 -> {
                continuation.resumeWith(Result.failure(Throwable(errorParts[1].dropLast(3))))
            }
            error.message != null -> {
                continuation.resumeWith(Result.failure(Throwable(error.message ?: "Unknown Error")))
            }
            else -> {
                continuation.resumeWith(Result.failure(Throwable("Unknown Error")))
            }
        }
    }
}
