/*
 * Joins the send and receive sides and holds the default buffer size that ChannelFactory uses.
 */
package channels;

import M2.F_2;

public interface Channel extends SendChannel, ReceiveChannel {

    public static final Defaults defaults = Defaults.instance;

    public static final class Defaults {

        static final Defaults instance;

        private static final int defaultBuffer;

        private Defaults() {
        }

        public final int getDefaultBuffer() {
            return defaultBuffer;
        }

        static {
            // Set once when Defaults initializes, from F_2.b given this key, 64, and bounds 1 and
            // 2147483646.
            defaultBuffer = F_2.b("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
            instance = new Defaults();
        }
    }
}
