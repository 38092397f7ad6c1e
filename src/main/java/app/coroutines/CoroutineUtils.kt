/*
 * Starts a suspend block straight on the calling thread instead of through a dispatcher, calling
 * the lambda in its raw continuation-passing form. runUndispatched hands the outcome to the given
 * continuation itself. runAndJoin and runAndJoinOrTimeout pass a scope coroutine as the
 * continuation; when the block finishes without suspending, they feed its value into that
 * coroutine's makeCompleting and return the resulting state. A block that suspends makes
 * runUndispatched leave the resume to the block, while the other two return COROUTINE_SUSPENDED.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import coroutinecore.ScopedCoroutine
import coroutinecore.ThreadContextSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.B0_2
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException

object CoroutineUtils {
    // Runs the block on the current thread and resumes the completion unless the block suspended.
    @JvmStatic
    fun <R, T> runUndispatched(block: suspend (R) -> T, receiver: R, completion: Continuation<T>) {
        // The completion goes through the debug probe hook first, and the continuation it returns
        // is the one that both the block and the resume calls below receive.
        val actualCompletion = probeCoroutineCreated(completion)
        val value = try {
            val context = completion.context
            // Installs the completion context's thread-local elements for the synchronous part of
            // the block; the finally puts the saved values back even when the block throws.
            val oldValue = ThreadContextSupport.updateThreadContext(context, null)
            try {
                @Suppress("UNCHECKED_CAST")
                (block as (R, Continuation<T>) -> Any?).invoke(receiver, actualCompletion)
            } finally {
                ThreadContextSupport.restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // A throw from the block becomes a failed resume instead of reaching the caller, and
            // the early return keeps the code below from resuming a second time.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }

        // A block that suspended resumes the completion itself later, so resuming here as well
        // would resume it twice.
        if (value !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(value as T))
        }
    }

    // Runs the block with the scope coroutine as its continuation and returns its result or COROUTINE_SUSPENDED.
    @JvmStatic
    fun <T, R> runAndJoin(
        parent: ScopedCoroutine<T>,
        child: R,
        block: suspend (R) -> T
    ): Any? {
        val completion = try {
            @Suppress("UNCHECKED_CAST")
            (block as (R, Continuation<T>) -> Any?).invoke(child, parent)
        } catch (t: Throwable) {
            // Wrapping the throwable lets makeCompleting record a failure through the same path as
            // a normal value.
            CompletedExceptionally(t)
        }

        if (completion === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        val result = parent.makeCompleting(completion)
        if (result === B0_2.b) {
            return COROUTINE_SUSPENDED
        }

        if (result is CompletedExceptionally) {
            throw result.cause
        }

        return B0_2.h(result)
    }

    @JvmStatic
    fun <T, R> runAndJoinOrTimeout(parent: ScopedCoroutine<T>, child: R, block: suspend (R) -> T): Any? {
        val completion = try {
            @Suppress("UNCHECKED_CAST")
            (block as (R, Continuation<T>) -> Any?).invoke(child, parent)
        } catch (t: Throwable) {
            CompletedExceptionally(t)
        }

        if (completion === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }

        val result = parent.makeCompleting(completion)
        if (result === B0_2.b) {
            return COROUTINE_SUSPENDED
        }

        if (result is CompletedExceptionally) {
            // rethrow unless this is a timeout raised by this coroutine itself
            val t = result.cause
            if (t !is TimeoutCancellationException || t.coroutine !== parent) {
                throw t
            }

            // otherwise, our coroutine has timed out
            if (completion is CompletedExceptionally) {
                // When this coroutine's own timeout fired but the block itself failed, the block's
                // exception is thrown instead of the timeout.
                throw completion.cause
            }

            // A value the block returned is handed back as it is, even though the coroutine
            // recorded its own timeout.
            return completion
        }

        return B0_2.h(result)
    }
}
