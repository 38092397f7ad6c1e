/*
 * Receiving side of a channel: cancel it, iterate its elements, or suspend in receive through a
 * Continuation.
 */
package app.channel;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public interface Receiver {

    void cancel(CancellationException cancellationException);

    ElementIterator iterator();

    Object receive(Continuation continuation) throws Throwable;

}
