/*
 * Static table of server entries, each with an enabled flag, a code and a number; it holds a
 * single enabled entry.
 */
package com.mimetor.twp;

public abstract class ServerConfig {

    public static class Entry {

        public final boolean enabled;
        public final String code;
        public final long number;

        /**
         * Package-private, so only code in com.mimetor.twp can create entries.
         */
        Entry(boolean enabled, String code, long number) {
            this.enabled = enabled;
            this.code = code;
            this.number = number;
        }

    }

    public final static Entry[] entries = new Entry[] {
            new Entry(true, "232", 143363199L)
    };
}
