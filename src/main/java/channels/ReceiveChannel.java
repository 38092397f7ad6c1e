/*
 * Receiving side of a channel: cancellation, iteration, and n, which takes a continuation.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;

public interface ReceiveChannel {
    void cancel(CancellationException cancellationException);

    ChannelIterator iterator();

    Object n(Continuation continuation);
}
