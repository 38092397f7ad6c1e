/*
 * Public entry forwarding cancelConsumed to the package-private ChannelCancellation.
 */
package channels;

public abstract class ChannelUtils {
    public static final void cancelConsumed(ReceiveChannel receiveChannel, Throwable cause) {
        ChannelCancellation.cancelConsumed(receiveChannel, cause);
    }
}
