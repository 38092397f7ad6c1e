/*
 * Cancels a receive channel once its consumer is done, turning a failure into a cancellation.
 */
package channels;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.i0;

abstract class ChannelCancellation {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable cause) {
        CancellationException cancellationException = null;
        // A null cause cancels with null, and a CancellationException passes unchanged. Any other
        // cause goes to i0.a with the fixed message.
        if (cause != null) {
            cancellationException = cause instanceof CancellationException ? (CancellationException) cause : null;
            if (cancellationException == null) {
                cancellationException = i0.a("Channel was consumed, consumer had failed", cause);
            }
        }
        receiveChannel.cancel(cancellationException);
    }
}
