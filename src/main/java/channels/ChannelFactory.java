/*
 * Picks a channel implementation from a capacity code and overflow policy, with a default-argument
 * bridge.
 */
package channels;

import kotlin.jvm.functions.Function1;

public abstract class ChannelFactory {

    /**
     * Each set mask bit restores a default: bit 1 sets capacity 0, bit 2 sets SUSPEND, and bit 4
     * drops the undelivered callback. marker is ignored.
     */
    public static Channel createChannel$default(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object marker) {
        if ((mask & 1) != 0) {
            capacity = 0;
        }
        if ((mask & 2) != 0) {
            onBufferOverflow = BufferOverflow.SUSPEND;
        }
        if ((mask & 4) != 0) {
            onUndeliveredElement = null;
        }
        return createChannel(capacity, onBufferOverflow, onUndeliveredElement);
    }

    // capacity -2: default buffer, -1: conflated, 0: rendezvous, Integer.MAX_VALUE: unlimited
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        // With SUSPEND, the default buffer becomes a BufferedChannel sized by Channel.defaults.
        // Any other policy gets a size-1 ConflatedBufferedChannel.
        if (capacity == -2) {
            if (onBufferOverflow != BufferOverflow.SUSPEND) {
                return new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
            }
            capacity = Channel.defaults.getDefaultBuffer();
        } else if (capacity != -1) {
            if (capacity != 0) {
                // Other sizes give a BufferedChannel with SUSPEND or a same-size
                // ConflatedBufferedChannel otherwise. Integer.MAX_VALUE always becomes
                // BufferedChannel.
                if (capacity != Integer.MAX_VALUE) {
                    return onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, onUndeliveredElement) : new ConflatedBufferedChannel(capacity, onBufferOverflow, onUndeliveredElement);
                }
                capacity = Integer.MAX_VALUE;
            } else if (onBufferOverflow != BufferOverflow.SUSPEND) {
                return new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
            } else {
                capacity = 0;
            }
        } else if (onBufferOverflow == BufferOverflow.SUSPEND) {
            return new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
        } else {
            throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
        }
        return new BufferedChannel(capacity, onUndeliveredElement);
    }
}
