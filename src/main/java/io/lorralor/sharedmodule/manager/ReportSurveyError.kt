/*
 * Turns a failed survey request into a failed resumption of the waiting continuation, preferring
 * the server's error text over the exception message.
 */
package io.lorralor.sharedmodule.manager

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

class ReportSurveyError (
    private val errorParts: Array<String>?,
    private val scope: CoroutineScope,
    private val continuation: Continuation<Any?>,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        // Use the server's "error" text when present, otherwise fall back to the exception message
        errorParts?.takeIf { it.size > 1 && it[1].length > 5 }?.let {
            continuation.resumeWith(Result.failure(Throwable(it[1].dropLast(3))))
        } ?: run {
            val message = error.message ?: "Unknown Error"
            continuation.resumeWith(Result.failure(Throwable(message)))
        }
    }
}
