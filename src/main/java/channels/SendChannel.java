/*
 * Sending side of a channel, with a helper that calls close with its default cause.
 */
package channels;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public interface SendChannel {
    boolean close(Throwable cause);

    boolean isClosedForSend();

    void invokeOnClose(Function1 function1);

    Object send(Object element, Continuation continuation);

    Object trySend(Object element);

    public static abstract class SendChannelDefaults {
        /**
         * A non-null marker throws. Mask bit 1 replaces cause with null, so close$default(c, x, 1,
         * null) calls c.close(null).
         */
        public static boolean close$default(SendChannel sendChannel, Throwable cause, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
            } else if ((mask & 1) != 0) {
                cause = null;
            }
            return sendChannel.close(cause);
        }
    }
}
